/*
 * Tests the four adjustment tabs of FiltersActivity: each tab puts a new filter into the
 * activity's GPUImage and shows its seek bar, whose progress sets that filter's value. The static
 * helpers here are shared with the other GPUImage screen tests. reportGlEs2 must run before any
 * such activity is built, and field and shownFilter read GPUImage's private state by reflection.
 */
package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.FiltersActivity;
import com.telrania.traditionalsuit.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private FiltersActivity mActivity;

    /** GPUImage wants a device reporting OpenGL ES 2. */
    static void reportGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits and the minor in its lower,
        // so 0x20000 reads as 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** A private field of the object, declared by its own class. */
    static Object field(Object object, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, so the named
        // field must be declared by that exact class.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** The filter GPUImage renders with. */
    static Object shownFilter(Object activity) throws Exception {
        // Two hops: the activity's mGPUImage, then that object's filter field.
        return field(field(activity, "mGPUImage"), "filter");
    }

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        reportGlEs2();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, TestUtil.photo(RuntimeEnvironment.getApplication()));
        mActivity = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    /**
     * Idling before the click lets the tab list lay out its rows; idling after lets the tab switch
     * finish before the bar is checked.
     */
    private SeekBar tab(int position, int barId) {
        RecyclerView rv = mActivity.findViewById(R.id.rv_filters);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SeekBar bar = mActivity.findViewById(barId);
        assertEquals(View.VISIBLE, bar.getVisibility());
        return bar;
    }

    @Test
    public void adjustmentTabsSetTheirFilterAndTheBarsSetItsValue() throws Exception {
        SeekBar bar = tab(0, R.id.sb_brightness);
        BeautyTest.tap(bar, 0.4f);
        Object filter = shownFilter(mActivity);
        assertTrue(filter instanceof GPUImageBrightnessFilter);
        // Progress p of 0..50 is sent as p + 50: brightness 0 (unchanged) .. 1.
        assertEquals((bar.getProgress() + 50) / 50f - 1f, (float) field(filter, "brightness"), 0.001f);

        bar = tab(1, R.id.sb_contrast);
        BeautyTest.tap(bar, 0.05f);
        filter = shownFilter(mActivity);
        assertTrue(filter instanceof GPUImageContrastFilter);
        assertTrue(bar.getProgress() < 15);
        // A progress below 15 is expected to give contrast 0.3, not a value scaled from the
        // progress.
        assertEquals(0.3f, (float) field(filter, "contrast"), 0.001f);

        bar = tab(2, R.id.sb_saturation);
        BeautyTest.tap(bar, 0.8f);
        filter = shownFilter(mActivity);
        assertTrue(filter instanceof GPUImageSaturationFilter);
        // Saturation is progress / 50: progress 40 gives 0.8.
        assertEquals(bar.getProgress() / 50f, (float) field(filter, "saturation"), 0.001f);

        bar = tab(3, R.id.sb_vignette);
        BeautyTest.tap(bar, 0.95f);
        filter = shownFilter(mActivity);
        assertTrue(filter instanceof GPUImageVignetteFilter);
        assertTrue(bar.getProgress() > 70);
        // Likewise a progress above 70 is expected to give vignetteStart 0.7.
        assertEquals(0.7f, (float) field(filter, "vignetteStart"), 0.001f);
        // Back on a tab, its new filter starts at the value its bar still shows.
        bar = tab(0, R.id.sb_brightness);
        assertEquals((bar.getProgress() + 50) / 50f - 1f, (float) field(shownFilter(mActivity), "brightness"), 0.001f);
        // The effects tab and done read the rendered picture back from GPUImage's GL thread, which does not run here.
    }
}
