package com.telrania.traditionalsuit.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only where the mask is opaque (PorterDuff DST_IN). The mask
 * is stretched to the layout's size, so maskBitmap's pixel (x, y) is the mask at view point
 * (x, y). Without a mask, children are drawn as usual.
 */
public class MaskableFrameLayout extends FrameLayout {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The mask as given, at its own size.
     */
    private Bitmap mSourceMask;
    /**
     * The mask stretched to this view's size.
     */
    private Bitmap mMaskBitmap;

    public MaskableFrameLayout(Context context) {
        super(context);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * A BitmapDrawable gives its bitmap as is; a BitmapDrawable holding no bitmap removes the
     * mask. Any other drawable is drawn at its own size, which throws IllegalArgumentException
     * for a drawable without one.
     */
    public void setMask(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            mSourceMask = ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap mask = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, mask.getWidth(), mask.getHeight());
            drawable.draw(new Canvas(mask));
            mSourceMask = mask;
        }
        scaleMask(getWidth(), getHeight());
        invalidate();
    }

    /**
     * The mask at this view's size (at its own size before the first layout), or null when no
     * mask is set.
     */
    public Bitmap getMaskBitmap() {
        return mMaskBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scaleMask(w, h);
    }

    private void scaleMask(int width, int height) {
        if (mSourceMask == null || width <= 0 || height <= 0) {
            mMaskBitmap = mSourceMask;
        } else {
            mMaskBitmap = Bitmap.createScaledBitmap(mSourceMask, width, height, true);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mMaskBitmap == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The children are drawn into their own layer, so DST_IN keeps only their pixels under
        // the mask and leaves what lies below this view untouched.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.drawBitmap(mMaskBitmap, 0, 0, mMaskPaint);
        canvas.restoreToCount(saveCount);
    }
}
