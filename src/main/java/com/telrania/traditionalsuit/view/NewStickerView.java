/*
 * Draws one bitmap through a transformation matrix and turns touches into matrix changes,
 * corner-button taps, or nothing. onTouchEvent picks a mode on ACTION_DOWN: button, drag, or not
 * taken. It switches to pinch when a second finger lands and back to drag when one lifts. Drag and
 * pinch both rebuild mMatrix from the snapshot in mSavedMatrix plus the total change since the
 * gesture began, so moves do not pile up error. Drawing and button hit tests share mCorners, which
 * mapCorners refreshes from the current matrix before each use. The built-in buttons and
 * onStickerTouched call the listener without a null check, so setListener must run first.
 */
package com.telrania.traditionalsuit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bitmap sticker that fills its FrameLayout parent. The bitmap is placed by a Matrix: one finger
 * moves it, two fingers scale and rotate it. While the border is visible, round buttons at the
 * corners close (X), flip (F), paint (P) and erase (E) it. Touches outside the bitmap are not
 * taken, so stickers and views underneath get them.
 */
public class NewStickerView extends View {

    /**
     * Called from onTouchEvent. onFlipButtonClick comes after the bitmap is already mirrored, and
     * onTouch comes when a touch lands on the bitmap rather than on a button.
     */
    public interface StickerActionListener {
        void onFlipButtonClick(NewStickerView newStickerView);

        void onEraseButtonClick(NewStickerView newStickerView);

        void onCloseButtonClick(NewStickerView newStickerView);

        void onPaintButtonClick(NewStickerView newStickerView);

        void onTouch(NewStickerView newStickerView);
    }

    /** A round button at a corner of the bitmap: 0 top left, 1 top right, 2 bottom right, 3 bottom left. */
    private static class CornerButton {
        final String letter;
        /**
         * Corner c is read from mCorners[2c] and mCorners[2c+1], so only values 0 to 3 stay inside
         * the array.
         */
        final int corner;
        final Runnable action;

        CornerButton(String letter, int corner, Runnable action) {
            this.letter = letter;
            this.corner = corner;
            this.action = action;
        }
    }

    /**
     * MODE_BUTTON keeps a gesture that began on a button from moving the sticker, even if a second
     * finger lands.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_PINCH = 2, MODE_BUTTON = 3;

    private final List<CornerButton> mButtons = new ArrayList<>();
    private final Matrix mMatrix = new Matrix();
    /**
     * Snapshot of mMatrix taken when a drag or pinch starts; each move sets mMatrix back to it and
     * applies the whole change since then.
     */
    private final Matrix mSavedMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14dp, used both as the drawn button size and as the tap radius.
     */
    private final float mButtonRadius;
    private final float[] mCorners = new float[8];

    private Bitmap mBitmap;
    /**
     * Set once the first bitmap has been centred; after that, setBitmap only shifts replacements
     * to keep the same centre.
     */
    private boolean mPlaced;
    private String mKeyValue;
    private int mBitmapAlpha = 255;
    // A new sticker is the selected one, so it starts with its border shown.
    private boolean mBorderVisibility = true;
    private StickerActionListener mListener;

    private int mMode = MODE_NONE;
    private CornerButton mPressedButton;
    /**
     * Gesture start values: the touch point for a drag, and the finger midpoint, distance and
     * angle for a pinch.
     */
    private float mDownX, mDownY, mStartDistance, mStartAngle, mStartMidX, mStartMidY;

    public NewStickerView(Context context) {
        this(context, true);
    }

    /**
     * @param withActionButtons false leaves the corners empty, for subclasses with their own buttons
     */
    protected NewStickerView(Context context, boolean withActionButtons) {
        super(context);
        final float density = getResources().getDisplayMetrics().density;
        mButtonRadius = 14 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(1.5f * density);
        mBorderPaint.setColor(Color.WHITE);
        mButtonPaint.setColor(Color.WHITE);
        mLetterPaint.setColor(Color.BLACK);
        mLetterPaint.setTextAlign(Paint.Align.CENTER);
        mLetterPaint.setTextSize(14 * density);
        mLetterPaint.setFakeBoldText(true);
        if (withActionButtons) {
            // These lambdas call mListener directly, so a tap before setListener throws a
            // NullPointerException.
            addButton("X", 0, () -> mListener.onCloseButtonClick(this));
            addButton("F", 1, () -> {
                flipBitmap();
                mListener.onFlipButtonClick(this);
            });
            addButton("P", 2, () -> mListener.onPaintButtonClick(this));
            addButton("E", 3, () -> mListener.onEraseButtonClick(this));
        }
    }

    /**
     * Buttons are hit-tested in the order they were added, so if two share a corner the first one
     * added takes the tap while the later one is drawn on top.
     */
    protected void addButton(String letter, int corner, Runnable action) {
        mButtons.add(new CornerButton(letter, corner, action));
    }

    /** Called when a touch lands on the bitmap. */
    protected void onStickerTouched() {
        mListener.onTouch(this);
    }

    public void setListener(StickerActionListener listener) {
        mListener = listener;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * A replacement bitmap keeps the sticker's centre, scale and rotation. Null shows nothing.
     */
    public void setBitmap(Bitmap bitmap) {
        // Maps both bitmaps' centres through the current matrix and shifts by the difference.
        // Example: with a translate of (100, 50), an old 200x200 centre maps to (200, 150) and a
        // new 100x100 centre maps to (150, 100), so the matrix moves by (50, 50) and the new
        // centre lands at (200, 150).
        if (mPlaced && mBitmap != null && bitmap != null) {
            final float[] centres = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f,
                    bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            mMatrix.mapPoints(centres);
            mMatrix.postTranslate(centres[0] - centres[2], centres[1] - centres[3]);
        }
        mBitmap = bitmap;
        // Before the first layout this does nothing; onSizeChanged then centres the bitmap.
        placeIfNeeded();
        invalidate();
    }

    public String getKeyValue() {
        return mKeyValue;
    }

    public void setKeyValue(String keyValue) {
        mKeyValue = keyValue;
    }

    public int getBitmapAlpha() {
        return mBitmapAlpha;
    }

    /** 0 (invisible) to 255 (opaque). */
    public void setBitmapAlpha(int bitmapAlpha) {
        mBitmapAlpha = bitmapAlpha;
        invalidate();
    }

    public boolean getBorderVisibility() {
        return mBorderVisibility;
    }

    /** The border and its buttons are drawn, and the buttons answer touches, only while visible. */
    public void setBorderVisibility(boolean borderVisibility) {
        mBorderVisibility = borderVisibility;
        invalidate();
    }

    private void flipBitmap() {
        final Matrix mirror = new Matrix();
        mirror.setScale(-1, 1);
        // Mirrors the pixels rather than the matrix; the size is unchanged, so the sticker flips
        // within its own box while mMatrix stays the same, and getBitmap returns the mirrored
        // copy.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mirror, true);
        invalidate();
    }

    /** The first bitmap is centred once the view has a size. */
    private void placeIfNeeded() {
        // A width above 0 means layout has happened. Example: in a 1080x1920 view, a 400x300
        // bitmap gets the translate (340, 810).
        if (!mPlaced && mBitmap != null && getWidth() > 0) {
            mMatrix.setTranslate((getWidth() - mBitmap.getWidth()) / 2f,
                    (getHeight() - mBitmap.getHeight()) / 2f);
            mPlaced = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfNeeded();
    }

    /** Fills mCorners with the bitmap's corners in view coordinates, clockwise from the top left. */
    private void mapCorners() {
        final float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        mCorners[0] = 0;
        mCorners[1] = 0;
        mCorners[2] = w;
        mCorners[3] = 0;
        mCorners[4] = w;
        mCorners[5] = h;
        mCorners[6] = 0;
        mCorners[7] = h;
        mMatrix.mapPoints(mCorners);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // The alpha is set on the shared paint at every draw, so a change from setBitmapAlpha
        // shows on the next frame.
        mBitmapPaint.setAlpha(mBitmapAlpha);
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        if (!mBorderVisibility) {
            return;
        }
        mapCorners();
        final Path border = new Path();
        border.moveTo(mCorners[0], mCorners[1]);
        for (int i = 2; i < 8; i += 2) {
            border.lineTo(mCorners[i], mCorners[i + 1]);
        }
        border.close();
        canvas.drawPath(border, mBorderPaint);
        // Ascent is negative and descent positive, so half their sum is how far the glyphs' middle
        // lies from the baseline; subtracting it centres each letter vertically on its corner.
        final float textOffset = (mLetterPaint.ascent() + mLetterPaint.descent()) / 2;
        for (CornerButton button : mButtons) {
            final float x = mCorners[button.corner * 2], y = mCorners[button.corner * 2 + 1];
            canvas.drawCircle(x, y, mButtonRadius, mButtonPaint);
            canvas.drawText(button.letter, x, y - textOffset, mLetterPaint);
        }
    }

    private CornerButton findButton(float x, float y) {
        if (!mBorderVisibility) {
            return null;
        }
        mapCorners();
        for (CornerButton button : mButtons) {
            // A tap counts anywhere within the button circle around a corner, including the part
            // that sticks out past the bitmap.
            if (Math.hypot(x - mCorners[button.corner * 2], y - mCorners[button.corner * 2 + 1]) <= mButtonRadius) {
                return button;
            }
        }
        return null;
    }

    private boolean isOnBitmap(float x, float y) {
        // The current matrix is inverted on every call, so the test follows any rotation or scale:
        // a point counts as on the sticker when it maps back inside the bitmap's rectangle, edges
        // included.
        final Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        final float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedButton = findButton(event.getX(), event.getY());
                if (mPressedButton != null) {
                    mMode = MODE_BUTTON;
                    return true;
                }
                // Returning false on ACTION_DOWN lets the parent offer this gesture, and its later
                // events, to the views underneath.
                if (!isOnBitmap(event.getX(), event.getY())) {
                    return false;
                }
                onStickerTouched();
                startDrag(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a button press is ignored, so the press can still finish
                // on ACTION_UP.
                if (mMode != MODE_BUTTON) {
                    mSavedMatrix.set(mMatrix);
                    mStartMidX = (event.getX(0) + event.getX(1)) / 2;
                    mStartMidY = (event.getY(0) + event.getY(1)) / 2;
                    mStartDistance = distance(event);
                    mStartAngle = angle(event);
                    mMode = MODE_PINCH;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postTranslate(event.getX() - mDownX, event.getY() - mDownY);
                    invalidate();
                } else if (mMode == MODE_PINCH && event.getPointerCount() >= 2 && mStartDistance > 0) {
                    // Example: fingers that started 100 px apart and are now 150 px apart give a
                    // scale of 1.5 around the start midpoint; then comes rotation by the change in
                    // angle, then a shift by how far the midpoint moved.
                    final float scale = distance(event) / mStartDistance;
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postScale(scale, scale, mStartMidX, mStartMidY);
                    mMatrix.postRotate(angle(event) - mStartAngle, mStartMidX, mStartMidY);
                    mMatrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - mStartMidX,
                            (event.getY(0) + event.getY(1)) / 2 - mStartMidY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mMode == MODE_PINCH) {
                    // The finger left on the screen goes on dragging.
                    final int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    // A fresh snapshot and start point from the remaining finger's current
                    // position keep the sticker from jumping when dragging resumes.
                    startDrag(event.getX(remaining), event.getY(remaining));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The action runs only if the finger lifts on the same button it pressed, so
                // sliding off cancels the tap.
                if (mMode == MODE_BUTTON && findButton(event.getX(), event.getY()) == mPressedButton) {
                    mPressedButton.action.run();
                }
                mMode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;
        }
        // Other actions are still taken, so the gesture stays with this sticker until it ends.
        return true;
    }

    private void startDrag(float x, float y) {
        mSavedMatrix.set(mMatrix);
        mDownX = x;
        mDownY = y;
        mMode = MODE_DRAG;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // atan2 gives the direction from finger 0 to finger 1 in degrees, from -180 to 180; the
        // pinch rotates by the change in this value since it started.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
