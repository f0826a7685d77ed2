package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.Utils.GPUImageFilterTools;
import com.telrania.traditionalsuit.Utils.GPUImageFilterTools.FilterAdjuster;
import com.telrania.traditionalsuit.Utils.GPUImageFilterTools.FilterType;
import com.telrania.traditionalsuit.activities.EffectsActivity;
import com.telrania.traditionalsuit.activities.FiltersActivity;
import com.telrania.traditionalsuit.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterToolsTest {
    /** The effect strip's names from position 1 on, each with the curve asset it stands for. */
    private static final String[] STRIP = ("Aimei:aimei Danhuang:danhuang Danlan:danlan Fugu:fugu Gaoleng:gaoleng "
            + "Huijiu:huaijiu Jiaopian:jiaopian Keai:keai Lomo:lomo Moren:morenjiaqiang NuanXin:nuanxin Qingxin:qingxin "
            + "Rixi:rixi Wennuan:wennuan Curves1:curves01 Curves2:curves02 Curves3:curves03 Aqua:aqua Arrow:arrow "
            + "Berry:berry Green:green Mixed:mixed Yellow:yellow Zebra:zeebra").split(" ");

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The control points of the four tone curves (composite, red, green, blue) a curve filter holds. */
    private static List<List<Object>> curves(Object filter) throws Exception {
        List<List<Object>> curves = new ArrayList<>();
        for (String name : new String[]{"rgbComposite", "red", "green", "blue"}) {
            // Arrays.asList gives lists that compare element by element, relying on the points'
            // own equals.
            curves.add(Arrays.asList((Object[]) FiltersTest.field(filter, name + "ControlPoints")));
        }
        return curves;
    }

    private static List<List<Object>> assetCurves(String name) throws Exception {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        // Loading the asset directly into a fresh filter gives the reference curves for a name;
        // try-with-resources closes the stream.
        try (InputStream in = context().getAssets().open("filters/" + name + ".acv")) {
            filter.setFromCurveFileInputStream(in);
        }
        return curves(filter);
    }

    @Test
    public void adjustableTypesMakeTheirFilterAndTheAdjusterMapsZeroToHundredOntoItsRange() throws Exception {
        // Each row: type, expected class, private field, then the field's value after adjust(0),
        // adjust(50) and adjust(100); for brightness 0, 50 and 100 map to −1, 0 and 1.
        Object[][] cases = {
                {FilterType.BRIGHTNESS, GPUImageBrightnessFilter.class, "brightness", -1f, 0f, 1f},
                {FilterType.CONTRAST, GPUImageContrastFilter.class, "contrast", 0f, 1f, 2f},
                {FilterType.SATURATION, GPUImageSaturationFilter.class, "saturation", 0f, 1f, 2f},
                {FilterType.VIGNETTE, GPUImageVignetteFilter.class, "vignetteStart", 0f, 0.5f, 1f}};
        for (Object[] c : cases) {
            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(context(), (FilterType) c[0]);
            // assertSame on the class rejects subclasses as well as other filters.
            assertSame(c[1], filter.getClass());
            FilterAdjuster adjuster = new FilterAdjuster(filter);
            for (int i = 0; i < 3; i++) {
                adjuster.adjust(i * 50);
                assertEquals(c[2] + " at " + i * 50, (float) c[3 + i], (float) FiltersTest.field(filter, (String) c[2]), 0.0001f);
            }
        }
    }

    @Test
    public void eachCurveTypeLoadsItsAssetAndTheAdjusterLeavesItAlone() throws Exception {
        // A default curve filter's points form the identity baseline.
        List<List<Object>> identity = curves(new GPUImageToneCurveFilter());
        for (FilterType type : FilterType.values()) {
            if (type.name().startsWith("ACV_")) {
                GPUImageFilter filter = GPUImageFilterTools.createFilterForType(context(), type);
                assertSame(GPUImageToneCurveFilter.class, filter.getClass());
                // Adjusting must not touch curve filters, so the curves still equal the asset
                // after adjust(80).
                new FilterAdjuster(filter).adjust(80);
                List<List<Object>> curves = curves(filter);
                // The asset name is the type name without its ACV_ prefix, lower-cased: a type
                // ACV_X reads filters/x.acv.
                assertEquals(type.name(), assetCurves(type.name().substring(4).toLowerCase()), curves);
                // Each asset must differ from the identity, so the equality above is not met by an
                // unloaded filter.
                assertNotEquals(type.name(), identity, curves);
            }
        }
    }

    @Test
    public void effectStripPositionsApplyTheCurvesTheirNamesSay() throws Exception {
        FiltersTest.reportGlEs2();
        String photo = TestUtil.photo(context());
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class,
                new Intent(context(), EffectsActivity.class).putExtra(MainActivity.EXTRA_IMAGE_PATH, photo)).setup().get();
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class,
                new Intent(context(), FiltersActivity.class).putExtra(MainActivity.EXTRA_IMAGE_PATH, photo)).setup().get();
        RecyclerView strip = effects.findViewById(R.id.rv_effects);
        // p runs to STRIP.length inclusive: position 0 (None) plus one row per entry.
        for (int p = 0; p <= STRIP.length; p++) {
            // Scrolling and idling lay the row out; otherwise findViewHolderForAdapterPosition
            // would return null.
            strip.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(p);
            String name = ((TextView) row.itemView.findViewById(R.id.text_rv_effects)).getText().toString();
            row.itemView.findViewById(R.id.image_rv_effects).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Object shown = FiltersTest.shownFilter(effects);
            // The filters screen's strip calls the same listener; it is shown only after a GL read-back.
            filters.onRvEffectsClick(p);
            if (p == 0) {
                assertEquals("None", name);
                // None is the plain GPUImageFilter, not a curve filter with identity points.
                assertSame(GPUImageFilter.class, shown.getClass());
                assertSame(GPUImageFilter.class, FiltersTest.shownFilter(filters).getClass());
            } else {
                // The label and the curves both come from entry p − 1; a shifted strip would fail
                // here.
                assertEquals(STRIP[p - 1].split(":")[0], name);
                List<List<Object>> expected = assetCurves(STRIP[p - 1].split(":")[1]);
                assertEquals(name, expected, curves(shown));
                assertEquals(name, expected, curves(FiltersTest.shownFilter(filters)));
            }
        }
    }
}
