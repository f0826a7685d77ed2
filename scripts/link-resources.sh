#!/usr/bin/env bash
# Links the app's resources with the AARs' ones through Debian's aapt, makes the R classes and the
# resources APK that Robolectric reads, and puts the AARs' classes on the class paths.
# Arguments: the build directory, the classes directory, the test classes directory.
set -euo pipefail
build=$1; classes=$2; test_classes=$3
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

rm -rf "$build/aars" "$build/test-aars"
mkdir -p "$build/aars" "$build/test-aars" "$classes" "$test_classes" "$build/generated-sources/aapt"
for aar in "$build"/aar-files/*.aar; do
    unzip -qo "$aar" -d "$build/aars/$(basename "$aar" .aar)"
done
for aar in "$build"/test-aar-files/*.aar; do
    if [ -e "$aar" ]; then unzip -qo "$aar" -d "$build/test-aars/$(basename "$aar" .aar)"; fi
done
for jar in "$build"/aars/*/classes.jar "$build"/aars/*/libs/*.jar; do
    if [ -e "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
done
for jar in "$build"/test-aars/*/classes.jar "$build"/test-aars/*/libs/*.jar; do
    if [ -e "$jar" ]; then unzip -qo "$jar" -d "$test_classes"; fi
done

# The old support libraries join as classes only: their resources clash with androidx's.
res_args=()
packages=()
for dir in "$build"/aars/*/; do
    name=$(basename "$dir")
    case "$name" in com.android.support.*) continue ;; esac
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know <id name="x"/> in values files
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -J "$build/generated-sources/aapt" -F "$build/resources.ap_" --extra-packages "$extra"

mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.telrania.traditionalsuit
PROPS
