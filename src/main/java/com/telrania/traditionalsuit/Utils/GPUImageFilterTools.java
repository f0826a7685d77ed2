package com.telrania.traditionalsuit.Utils;

import android.content.Context;
import android.graphics.PointF;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Builds the GPUImage filters of the filter and effects screens, and adjusts their strength.
 */
public class GPUImageFilterTools {

    /**
     * Each ACV_ type is a Photoshop tone curve read from the asset
     * "filters/<name after ACV_, lower case>.acv", e.g. ACV_CURVES01 from filters/curves01.acv.
     */
    public enum FilterType {
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_AIMEI, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN,
        ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA,
        BRIGHTNESS, CONTRAST, SATURATION, VIGNETTE
    }

    /**
     * Brightness, contrast and saturation start at values that leave the image unchanged; the
     * vignette starts at 0.3 and ends at 0.75. A missing or unreadable curve asset throws
     * IllegalStateException.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter(1.0f);
            case SATURATION:
                return new GPUImageSaturationFilter();
            case VIGNETTE:
                // Centred black vignette; the no-argument constructor would centre it at (0, 0).
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            default:
                String asset = "filters/" + type.name().substring("ACV_".length()).toLowerCase(Locale.ROOT) + ".acv";
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                try (InputStream inputStream = context.getAssets().open(asset)) {
                    toneCurveFilter.setFromCurveFileInputStream(inputStream);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + asset, e);
                }
                return toneCurveFilter;
        }
    }

    /**
     * Maps a 0..100 value onto the filter's own range. Filters without a strength are left as
     * they are.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }

        public void adjust(int percentage) {
            if (mFilter instanceof GPUImageBrightnessFilter) {
                // -1 (black) .. 1 (white), unchanged at 50.
                ((GPUImageBrightnessFilter) mFilter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (mFilter instanceof GPUImageContrastFilter) {
                // 0 (grey) .. 2, unchanged at 50.
                ((GPUImageContrastFilter) mFilter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (mFilter instanceof GPUImageSaturationFilter) {
                // 0 (greyscale) .. 2, unchanged at 50.
                ((GPUImageSaturationFilter) mFilter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (mFilter instanceof GPUImageVignetteFilter) {
                // Where the darkening starts, 0 (centre) .. 1; it ends at 0.75, so values up to
                // 70 keep a visible vignette.
                ((GPUImageVignetteFilter) mFilter).setVignetteStart(range(percentage, 0.0f, 1.0f));
            }
        }

        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
