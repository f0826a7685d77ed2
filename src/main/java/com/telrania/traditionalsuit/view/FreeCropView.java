/*
 * A freehand cutout view: the user traces a closed outline over an image scaled to fit the screen,
 * and crop delivers the outlined part with soft edges to an ImageTouchListener. mBitmapTemp keeps
 * the unmasked image, while mBitmap is what is shown and may become the masked result after
 * setBlur. mIsTouchable is a one-stroke lock: lifting the finger closes the path and disables
 * tracing until reset, flip or rotate re-enable it. getBitmap builds the cutout by filling the
 * path with a blurred mask and drawing the image through it with SRC_IN. While tracing, a doubled
 * close-up of the area under the finger is drawn above it.
 */
package com.telrania.traditionalsuit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer;

public final class FreeCropView extends View {


    public interface ImageTouchListener {
        void onCompleted(Bitmap bitmap);
    }


    private Bitmap mBitmap, mBitmapTemp, mBitmapTouch;
    private Paint mPaintPath, mPaintBitmapTouch;
    private Path mPath;
    private float mDisplayWidth, mDisplayHeight, mXTouch, mYTouch;
    private float mBlurRadius = 40;
    private Context mContext;
    private ImageTouchListener mImageTouchListener;
    private boolean mIsTouchable = true, mIsBlurring;
    private String mImagePath;
    private int mRotation;

    public FreeCropView(Context context) {

        super(context);
        init(context);
    }

    public FreeCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreeCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * mContext must be set before the height is computed, because getActionBarHeight reads the
     * theme through it; the display size minus the action bar is the bound every later image load
     * is scaled into.
     */
    private void init(Context context) {
        mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels - getActionBarHeight();

        mPaintPath = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintPath.setColor(Color.WHITE);
        mPaintPath.setStrokeWidth(10);
        mPaintPath.setStyle(Paint.Style.STROKE);
        mPaintPath.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

        mPath = new Path();
        mPaintBitmapTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    /**
     * Returns 0 when the theme defines no action bar size.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Only the first stroke after a reset is traced; a touch while locked shows a hint and
        // changes nothing.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mIsTouchable) {
                    mPath.reset();
                    mPath.moveTo(ev.getX(), ev.getY());
                } else
                    showToastMessage("Click on Crop Button...");
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsTouchable) {

                    // Batched points from the event history are added too, so fast movement still
                    // follows the finger closely.
                    for (int i = 0; i < ev.getHistorySize(); ++i)
                        mPath.lineTo(ev.getHistoricalX(i), ev.getHistoricalY(i));

                    mPath.lineTo(ev.getX(), ev.getY());

                    // Capture touched bitmap for showing in view...
                    mBitmapTouch = null;
                    // The 50-pixel margin keeps the 100 by 100 sample inside the view; a touch at
                    // (300,400) samples 250 to 350 by 350 to 450 and shows it doubled at
                    // (200,100), centred above the finger.
                    if (ev.getX() > 50 && ev.getX() < getWidth() - 50
                            && ev.getY() > 50 && ev.getY() < getHeight() - 50) {
                        setDrawingCacheEnabled(true);
                        mBitmapTouch = Bitmap.createBitmap(getDrawingCache(),
                                (int) ev.getX() - 50, (int) ev.getY() - 50, 100, 100);
                        mBitmapTouch = Bitmap.createScaledBitmap(mBitmapTouch, 200, 200, false);
                        setDrawingCacheEnabled(false);
                        mXTouch = ev.getX();
                        mYTouch = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsTouchable) {
                    mBitmapTouch = null;
                    // Closing the path joins the last point to the first, giving the closed region
                    // getBitmap fills.
                    mPath.close();
                    mIsTouchable = false;
                    showToastMessage("Click on Crop Button...");
                    break;
                }
        }

        invalidate();
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // Draw image...
            canvas.drawBitmap(mBitmap, 0, 0, null);
            // After blurring, mBitmap already is the cutout, so the dashed outline is hidden.
            if (!mIsBlurring)
                // Draw Path...
                canvas.drawPath(mPath, mPaintPath);
        }

        // Draw Bitmap while Touching...
        if (mBitmapTouch != null) {
            canvas.drawBitmap(mBitmapTouch, mXTouch - 100, mYTouch - 300, mPaintBitmapTouch);
        }
    }

    /**
     * mBitmap is reset to the unmasked image first, so the mask is applied to the original rather
     * than to an earlier cutout and repeated blur changes do not compound.
     */
    private void blurEdges() {
        try {
            mIsBlurring = true;
            mBitmap = mBitmapTemp;
            mBitmap = getBitmap();
            invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setListener(ImageTouchListener listener) {
        mImageTouchListener = listener;
    }

    public void setOriginalBitmap(String path) {
        try {
            mImagePath = path;
            // The image is loaded from the file scaled to fit the display bounds from init.
            mBitmap = new BitmapResizer().resizeBitmap(mImagePath, (int) mDisplayWidth, (int) mDisplayHeight);
            setBitmap(mBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onResetClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();
        mBitmap = mBitmapTemp;
        invalidate();
    }

    /**
     * Mirrors the image about its centre: horizontally at 0 or 180 degrees, vertically at 90 or
     * 270, where the displayed axes are swapped. The size is unchanged, so the layout set earlier
     * still fits.
     */
    public void onFlipClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();

        Matrix matrix = new Matrix();
        matrix.postScale(mRotation == 90 || mRotation == 270 ? 1 : -1,
                mRotation == 90 || mRotation == 270 ? -1 : 1,
                mBitmapTemp.getWidth() / 2f, mBitmapTemp.getHeight() / 2f);

        mBitmapTemp = Bitmap.createBitmap(mBitmapTemp, 0, 0,
                mBitmapTemp.getWidth(), mBitmapTemp.getHeight(), matrix, true);
        mBitmap = mBitmapTemp;
        invalidate();
    }

    public void onRotateClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();

        Matrix matrix = new Matrix();
        mRotation += 90;
        // The image is reloaded from the file with the bounds swapped for 90 and 270, so the
        // rotated result fits the display; because of the reload, an earlier flip is not carried
        // over.
        mBitmap = new BitmapResizer().resizeBitmap(mImagePath, (int) ((mRotation == 90 || mRotation == 270) ? mDisplayHeight : mDisplayWidth),
                (int) ((mRotation == 90 || mRotation == 270) ? mDisplayWidth : mDisplayHeight));

        // The matrix uses the angle before it wraps, so from 270 the step rotates by 360 and only
        // then stores 0.
        matrix.postRotate(mRotation, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
        if (mRotation == 360)
            mRotation = 0;
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);

        setBitmap(mBitmap);
        invalidate();
    }


    public void onCropClick() {
        // Without a traced path, or without a listener, nothing is produced. With the edges
        // blurred, mBitmap already is the cut-out the preview shows.
        if (!mPath.isEmpty()) {
            if (mImageTouchListener != null)
                mImageTouchListener.onCompleted(mIsBlurring ? mBitmap : getBitmap());
        } else
            showToastMessage("Please Crop the Image...");
    }

    /**
     * True once a path has been traced; reset, flip and rotate clear it.
     */
    public boolean isImageCropped() {
        return !mPath.isEmpty();
    }

    /**
     * The new radius is used right away, since blurEdges rebuilds the cutout from the unmasked
     * image.
     */
    public void setBlur(int radius) {
        mBlurRadius = radius;
        blurEdges();
    }


    private void showToastMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns a bitmap the size of mBitmap, transparent outside the path, or null when there is no
     * image or drawing fails.
     */
    private Bitmap getBitmap() {
        try {
            if (mBitmap != null) {
                Bitmap out = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
                Canvas canvas = new Canvas(out);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Draw path for Blur
                paint.setMaskFilter(new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL));
                // The paint's default fill style makes the closed path a solid region, and the
                // blur mask softens its edge by mBlurRadius.
                canvas.drawPath(mPath, paint);

                // Draw path for Crop
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // SRC_IN keeps image pixels only where the mask has alpha, so the blurred edge
                // becomes a gradual fade.
                canvas.drawBitmap(mBitmap, 0, 0, paint);
                return out;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * The layout size comes from mBitmap rather than the argument, so callers pass mBitmap itself;
     * the view is sized to the image and centred in its FrameLayout parent.
     */
    private void setBitmap(Bitmap bitmap) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        setLayoutParams(lp);
        mBitmapTemp = bitmap;
        invalidate();
    }

    /**
     * The bitmaps are recycled when the view leaves the window, so they cannot be drawn after
     * that.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBitmap != null)
            mBitmap.recycle();
        if (mBitmapTemp != null)
            mBitmapTemp.recycle();
        if (mBitmapTouch != null)
            mBitmapTouch.recycle();
    }

}
