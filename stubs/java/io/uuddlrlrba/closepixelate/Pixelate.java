// Stand-in for io.uuddlrlrba.closepixelate.Pixelate (android-close-pixelate, not served by Maven
// Central): draws pixelation layers over a copy of a bitmap.
package io.uuddlrlrba.closepixelate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class Pixelate {

    private Pixelate() {
    }

    /**
     * Returns a copy of bitmap with the layers drawn over it in order. Every layer samples the
     * colours of the original bitmap, not of the layers below it.
     */
    public static Bitmap fromBitmap(Bitmap bitmap, PixelateLayer... layers) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (PixelateLayer layer : layers) {
            float res = layer.resolution;
            float half = layer.size / 2f;
            // The first cell starts at or before 0, so shifted grids still cover the edges.
            float start = layer.offset % res;
            if (start > 0) {
                start -= res;
            }
            for (float top = start; top < height; top += res) {
                float cy = top + res / 2f;
                int sy = Math.min(height - 1, Math.max(0, (int) cy));
                for (float left = start; left < width; left += res) {
                    float cx = left + res / 2f;
                    int sx = Math.min(width - 1, Math.max(0, (int) cx));
                    int color = bitmap.getPixel(sx, sy);
                    paint.setColor(color);
                    paint.setAlpha(Math.round(Color.alpha(color) * layer.alpha));
                    switch (layer.shape) {
                        case Square:
                            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
                            break;
                        case Diamond:
                            Path diamond = new Path();
                            diamond.moveTo(cx, cy - half);
                            diamond.lineTo(cx + half, cy);
                            diamond.lineTo(cx, cy + half);
                            diamond.lineTo(cx - half, cy);
                            diamond.close();
                            canvas.drawPath(diamond, paint);
                            break;
                        case Circle:
                            canvas.drawCircle(cx, cy, half, paint);
                            break;
                    }
                }
            }
        }
        return result;
    }
}
