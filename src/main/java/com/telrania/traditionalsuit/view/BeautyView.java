package com.telrania.traditionalsuit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Shows a bitmap fitted inside the view, and lets the finger paint a colour over it translucently
 * or erase that paint again. The paint lives in a layer of the bitmap's size, drawn over the image,
 * so erasing restores the original pixels and a new image of the same size keeps the paint.
 */
public class BeautyView extends View {

    private static final int MODE_NONE = 0, MODE_PAINT = 1, MODE_ERASE = 2;
    /** Opacity of the painted colour over the image. */
    private static final int PAINT_ALPHA = 0x66;

    private final Matrix mToView = new Matrix();
    private final Matrix mToBitmap = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mLayerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBrushWidth;

    private Bitmap mBitmap;
    private Bitmap mPaintLayer;
    private Canvas mLayerCanvas;
    private int mMode = MODE_NONE;
    private float mLastX, mLastY;

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBrushWidth = 30 * getResources().getDisplayMetrics().density;
        mLayerPaint.setAlpha(PAINT_ALPHA);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Null shows nothing. */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null && (mPaintLayer == null || mPaintLayer.getWidth() != bitmap.getWidth()
                || mPaintLayer.getHeight() != bitmap.getHeight())) {
            mPaintLayer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mLayerCanvas = new Canvas(mPaintLayer);
        }
        updateMatrix();
        invalidate();
    }

    /** The image with the paint on it, at the bitmap's resolution; null without an image. */
    public Bitmap getBitmap() {
        if (mBitmap == null) {
            return null;
        }
        final Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(mPaintLayer, 0, 0, mLayerPaint);
        return result;
    }

    /** The finger paints the colour of the given colour resource. */
    public void setColor(int colorResId) {
        mBrushPaint.setXfermode(null);
        mBrushPaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        mMode = MODE_PAINT;
    }

    /** The finger removes paint, showing the original pixels again. */
    public void eraseShader() {
        mBrushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mMode = MODE_ERASE;
    }

    /** The finger paints nothing, and touches are left to others. */
    public void setNoneShader() {
        mMode = MODE_NONE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
                (float) getHeight() / mBitmap.getHeight());
        mToView.setScale(scale, scale);
        mToView.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
                (getHeight() - mBitmap.getHeight() * scale) / 2);
        mToView.invert(mToBitmap);
        mBrushPaint.setStrokeWidth(mBrushWidth / scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == MODE_NONE || mBitmap == null) {
            return false;
        }
        final float[] point = {event.getX(), event.getY()};
        mToBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLayerCanvas.drawPoint(point[0], point[1], mBrushPaint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mLayerCanvas.drawLine(mLastX, mLastY, point[0], point[1], mBrushPaint);
                break;
            default:
                return true;
        }
        mLastX = point[0];
        mLastY = point[1];
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(mToView);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawBitmap(mPaintLayer, 0, 0, mLayerPaint);
        canvas.restore();
    }
}
