package com.telrania.traditionalsuit.backgroundtasks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads an image no larger than maxWidth x maxHeight, keeping its aspect ratio. Images already
 * within the bounds keep their own size. An image that can't be decoded throws
 * NullPointerException.
 */
public class BitmapResizer {

    public Bitmap resizeBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return scaleToFit(BitmapFactory.decodeFile(path, options), maxWidth, maxHeight);
    }

    public Bitmap resizeBitmap(Resources resources, int resId, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return scaleToFit(BitmapFactory.decodeResource(resources, resId, options), maxWidth, maxHeight);
    }

    /**
     * The largest power of two that still decodes the image at least maxWidth wide and maxHeight
     * high, so the final scaling only ever shrinks it. Example: 4000x3000 within 1080x1920 gives
     * 1 (3000 / 2 < 1920); within 1080x800 it gives 2 (2000x1500).
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= maxWidth
                && options.outHeight / (inSampleSize * 2) >= maxHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1.0f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
