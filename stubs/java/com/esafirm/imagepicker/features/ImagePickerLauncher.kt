// Stand-in for ImagePickerLauncher, registerImagePicker and toFiles of
// com.esafirm.imagepicker.features (esafirm android-image-picker, not served by Maven Central).
// Picking goes through the system picker (ACTION_GET_CONTENT, image/*).
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.esafirm.imagepicker.model.Image
import java.io.File

/**
 * Registers the picker for results; like every activity-result registration it must run before
 * the activity is started, for example as a field initializer. The callback gets the picked
 * images, or an empty list when the user cancels.
 */
fun ComponentActivity.registerImagePicker(callback: (List<Image>) -> Unit): ImagePickerLauncher =
    ImagePickerLauncher(this, callback)

fun List<Image>.toFiles(): List<File> = map { File(it.path) }

class ImagePickerLauncher internal constructor(
    private val activity: ComponentActivity,
    private val callback: (List<Image>) -> Unit
) {
    private var config = ImagePickerConfig()

    private val resultLauncher =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            callback(if (result.resultCode == Activity.RESULT_OK) copyPicked(result.data) else emptyList())
        }

    fun launch(config: ImagePickerConfig) {
        this.config = config
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        if (config.mode == ImagePickerMode.MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        resultLauncher.launch(intent)
    }

    /** Copies each picked item into the cache dir, so every Image path is a plain readable file. */
    private fun copyPicked(data: Intent?): List<Image> {
        val uris = ArrayList<Uri>()
        val clip = data?.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
        } else {
            data?.data?.let { uris.add(it) }
        }
        val max = if (config.mode == ImagePickerMode.SINGLE) 1 else config.limit
        return uris.take(max).mapIndexed { index, uri -> Image(copyToCache(uri, index).path) }
    }

    private fun copyToCache(uri: Uri, index: Int): File {
        val resolver = activity.contentResolver
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
        val file = File(activity.cacheDir, "picked_${System.currentTimeMillis()}_$index.$extension")
        resolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }
        return file
    }
}
