// Stand-in for com.amnix.skinsmoothness.AmniXSkinSmooth (AmniX SkinSmoothness, not served by
// Maven Central): skin smoothing and whitening in plain Java on the pixel array.
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

/**
 * Use: storeBitmap, initSdk, the start* calls, getBitmapAndFree, unInitSdk. The start* calls set
 * the smoothing and whitening levels; the stored pixels are processed once, with the last levels
 * set, when the bitmap is taken, so repeating a level does not apply it twice.
 * Smoothing levels run 0 to 1000 and whitening levels 0 to 20; 0 leaves the pixels as they are.
 */
public class AmniXSkinSmooth {

    private static AmniXSkinSmooth sInstance;

    private int[] mPixels;
    private int mWidth;
    private int mHeight;
    private float mSmoothLevel;
    private float mWhiteLevel;

    public static synchronized AmniXSkinSmooth getInstance() {
        if (sInstance == null) {
            sInstance = new AmniXSkinSmooth();
        }
        return sInstance;
    }

    /** Copies the bitmap's pixels; the bitmap itself is recycled afterwards when recycle is true. */
    public void storeBitmap(Bitmap bitmap, boolean recycle) {
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mPixels = new int[mWidth * mHeight];
        bitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        if (recycle) {
            bitmap.recycle();
        }
    }

    /** Starts from levels 0. */
    public void initSdk() {
        mSmoothLevel = 0f;
        mWhiteLevel = 0f;
    }

    public void startFullBeauty(float smoothLevel, float whiteLevel) {
        mSmoothLevel = smoothLevel;
        mWhiteLevel = whiteLevel;
    }

    public void startSkinSmoothness(float level) {
        mSmoothLevel = level;
    }

    public void startSkinWhiteness(float level) {
        mWhiteLevel = level;
    }

    /** The processed image as a new bitmap, or null when nothing is stored. Drops the stored pixels. */
    public Bitmap getBitmapAndFree() {
        if (mPixels == null) {
            return null;
        }
        int[] out = process(mPixels, mWidth, mHeight, mSmoothLevel, mWhiteLevel);
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(out, 0, mWidth, 0, 0, mWidth, mHeight);
        mPixels = null;
        return bitmap;
    }

    public void unInitSdk() {
        mPixels = null;
        mSmoothLevel = 0f;
        mWhiteLevel = 0f;
    }

    private static int[] process(int[] src, int width, int height, float smoothLevel, float whiteLevel) {
        int[] out = src.clone();
        // Box radius 1 to 10 px, growing by one every 100 levels.
        int radius = (int) Math.ceil(Math.min(smoothLevel, 1000f) / 100f);
        int[] blurred = radius > 0 ? boxBlur(src, width, height, radius) : null;
        // Share of the way to white: up to a half at level 20.
        float lighten = Math.min(1f, Math.max(0f, whiteLevel) / 40f);
        for (int i = 0; i < src.length; i++) {
            if (!isSkin(src[i])) {
                continue;
            }
            int color = blurred != null ? blurred[i] : src[i];
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            r += Math.round((255 - r) * lighten);
            g += Math.round((255 - g) * lighten);
            b += Math.round((255 - b) * lighten);
            out[i] = (src[i] & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return out;
    }

    /** Skin tone test in YCbCr: Cb 77 to 127 and Cr 133 to 173. */
    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        float cb = 128f - 0.168736f * r - 0.331264f * g + 0.5f * b;
        float cr = 128f + 0.5f * r - 0.418688f * g - 0.081312f * b;
        return cb >= 77f && cb <= 127f && cr >= 133f && cr <= 173f;
    }

    /** Mean of the RGB values in a (2 * radius + 1) square, clipped at the edges. */
    private static int[] boxBlur(int[] src, int width, int height, int radius) {
        int[] rows = new int[src.length];
        int[] out = new int[src.length];
        blurLines(src, rows, width, height, 1, width, radius);
        blurLines(rows, out, height, width, width, 1, radius);
        return out;
    }

    /**
     * Running-sum blur along lines: length pixels per line, step between pixels of a line,
     * lineStep between the first pixels of neighbouring lines.
     */
    private static void blurLines(int[] src, int[] dst, int length, int lines, int step, int lineStep,
                                  int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sumR = 0, sumG = 0, sumB = 0, count = 0;
            for (int i = 0; i < radius && i < length; i++) {
                int c = src[base + i * step];
                sumR += (c >> 16) & 0xff;
                sumG += (c >> 8) & 0xff;
                sumB += c & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                int in = i + radius;
                if (in < length) {
                    int c = src[base + in * step];
                    sumR += (c >> 16) & 0xff;
                    sumG += (c >> 8) & 0xff;
                    sumB += c & 0xff;
                    count++;
                }
                int gone = i - radius - 1;
                if (gone >= 0) {
                    int c = src[base + gone * step];
                    sumR -= (c >> 16) & 0xff;
                    sumG -= (c >> 8) & 0xff;
                    sumB -= c & 0xff;
                    count--;
                }
                dst[base + i * step] = 0xff000000 | (sumR / count) << 16 | (sumG / count) << 8 | sumB / count;
            }
        }
    }
}
