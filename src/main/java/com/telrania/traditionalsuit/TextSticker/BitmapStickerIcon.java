package com.telrania.traditionalsuit.TextSticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * A round handle drawn at one corner of the current sticker; a touch on it runs its icon event.
 * Gravity: 0 left top, 1 right top, 2 left bottom, 3 right bottom.
 */
public class BitmapStickerIcon {

    private final Drawable mDrawable;
    private final int mGravity;
    private StickerIconEvent mIconEvent;

    /** Without a drawable, a plain circle is drawn. */
    public BitmapStickerIcon(Drawable drawable, int gravity) {
        mDrawable = drawable;
        mGravity = gravity;
    }

    public StickerIconEvent getIconEvent() {
        return mIconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        mIconEvent = iconEvent;
    }

    int getGravity() {
        return mGravity;
    }

    void draw(Canvas canvas, float x, float y, float radius, Paint fallbackPaint) {
        if (mDrawable == null) {
            canvas.drawCircle(x, y, radius, fallbackPaint);
        } else {
            mDrawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
            mDrawable.draw(canvas);
        }
    }
}
