/*
 * Keeps stickers in a list painted above the children in list order, and turns touches into
 * changes of the current sticker's matrix. onTouchEvent picks a mode when the first finger lands:
 * an icon at a corner of the current sticker, a sticker to drag, or nothing. Each move rebuilds
 * the matrix from the copy saved when the gesture started, so changes are measured from that
 * start. Icon events call back into removeCurrentSticker, flipCurrentSticker and
 * zoomAndRotateCurrentSticker. The listener is called without a null check, so it must be set
 * before stickers are added or touched.
 */
package com.telrania.traditionalsuit.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers drawn over its children. A touch selects the topmost sticker under it; one finger
 * moves it, two fingers scale and rotate it. The current sticker gets a border and the icons at
 * its corners, whose events run when they are touched. A touch that hits no sticker or icon clears
 * the selection and is left to the views underneath. While locked, nothing is selected or drawn
 * around the stickers and touches pass through.
 */
public class StickerView extends FrameLayout {

    /**
     * Fired from addSticker, the icon actions and onTouchEvent; onStickerNotClicked fires on a
     * down that hits neither an icon nor a sticker.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerNotClicked();
    }

    /**
     * MODE_ICON hands moves and the lift to the touched icon's event; two-finger zoom starts only
     * from MODE_DRAG.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM_WITH_TWO_FINGERS = 2, MODE_ICON = 3;

    private final List<Sticker> mStickers = new ArrayList<>();
    private List<BitmapStickerIcon> mIcons = new ArrayList<>();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mIconRadius;
    private final int mTouchSlop;
    /**
     * Current sticker's matrix at gesture start; every move resets the matrix to this copy before
     * applying the whole change.
     */
    private final Matrix mDownMatrix = new Matrix();
    private Sticker mCurrentSticker;
    private BitmapStickerIcon mCurrentIcon;
    private boolean mLocked;
    private boolean mConstrained;
    private OnStickerOperationListener mListener;

    private int mMode = MODE_NONE;
    private boolean mMoved;
    private float mDownX, mDownY, mMidX, mMidY, mOldDistance, mOldRotation;
    private Sticker mLastClickedSticker;
    private long mLastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        // 14 dp, both the drawn icon radius and the distance within which a touch hits an icon.
        mIconRadius = 14 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBorderPaint.setStrokeWidth(1.5f * density);
        mBorderPaint.setColor(Color.WHITE);
    }

    public Sticker getCurrentSticker() {
        return mCurrentSticker;
    }

    public List<BitmapStickerIcon> getIcons() {
        return mIcons;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        mIcons = icons;
        invalidate();
    }

    public boolean isLocked() {
        return mLocked;
    }

    /** A locked view hides the border and icons and takes no touches, e.g. for a capture. */
    public void setLocked(boolean locked) {
        mLocked = locked;
        invalidate();
    }

    /** When constrained, a sticker's centre cannot leave the view. */
    public void setConstrained(boolean constrained) {
        mConstrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        mListener = listener;
    }

    /** Adds the sticker at the centre of the view, shrunk to fit if needed, as the current one. */
    public void addSticker(Sticker sticker) {
        // Scale never exceeds 1, so only oversized stickers shrink: a 2000 x 500 sticker in a 1000
        // x 1000 view gets min(1, 0.5, 2) = 0.5.
        final float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(),
                (float) getHeight() / sticker.getHeight()));
        sticker.getMatrix().setScale(scale, scale);
        // Centres the scaled box: (1000 - 2000 * 0.5) / 2 = 0 across and (1000 - 250) / 2 = 375
        // down.
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
                (getHeight() - sticker.getHeight() * scale) / 2);
        mStickers.add(sticker);
        mCurrentSticker = sticker;
        invalidate();
        mListener.onStickerAdded(sticker);
    }

    void removeCurrentSticker() {
        final Sticker sticker = mCurrentSticker;
        mStickers.remove(sticker);
        mCurrentSticker = null;
        invalidate();
        mListener.onStickerDeleted(sticker);
    }

    void flipCurrentSticker(boolean horizontally) {
        mCurrentSticker.flip(horizontally);
        invalidate();
        mListener.onStickerFlipped(mCurrentSticker);
    }

    /** Scales and rotates the current sticker about the point set when the gesture started. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Distance and angle of the finger from the pivot set by startTransform (the sticker's
        // centre when the icon was pressed), with no translation.
        transform((float) Math.hypot(event.getX() - mMidX, event.getY() - mMidY),
                angle(mMidX, mMidY, event.getX(), event.getY()), 0, 0);
    }

    void onZoomFinished() {
        mListener.onStickerZoomFinished(mCurrentSticker);
    }

    private void transform(float distance, float rotation, float dx, float dy) {
        final Matrix matrix = mCurrentSticker.getMatrix();
        // Starting from mDownMatrix makes the change absolute: a finger at twice the start
        // distance and 30 degrees further round gives scale 2 and a 30 degree turn, whatever moves
        // came before.
        matrix.set(mDownMatrix);
        // A start distance of 0 (finger on the pivot) skips scaling, which would divide by it;
        // rotation still applies.
        if (mOldDistance > 0) {
            final float scale = distance / mOldDistance;
            matrix.postScale(scale, scale, mMidX, mMidY);
        }
        matrix.postRotate(rotation - mOldRotation, mMidX, mMidY);
        matrix.postTranslate(dx, dy);
        constrain();
        invalidate();
    }

    private void constrain() {
        if (!mConstrained) {
            return;
        }
        // Only the centre is clamped, so up to half the sticker can hang outside: a centre at
        // (-30, 500) in a 1000 x 1000 view is shifted by (30, 0).
        final float[] center = mCurrentSticker.getMappedCenter();
        final float x = Math.max(0, Math.min(getWidth(), center[0]));
        final float y = Math.max(0, Math.min(getHeight(), center[1]));
        mCurrentSticker.getMatrix().postTranslate(x - center[0], y - center[1]);
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (mCurrentSticker == null) {
            return null;
        }
        final float[] corners = mCurrentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : mIcons) {
            // Gravity g picks the x, y pair g of getMappedCorners, which uses the same corner
            // order; the first icon within mIconRadius wins.
            if (Math.hypot(x - corners[icon.getGravity() * 2], y - corners[icon.getGravity() * 2 + 1]) <= mIconRadius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        // Walks from the end, so the sticker drawn on top is hit first.
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            if (mStickers.get(i).contains(x, y)) {
                return mStickers.get(i);
            }
        }
        return null;
    }

    /** Sets the pivot, start distance and start angle of a scale-and-rotate gesture. */
    private void startTransform(float midX, float midY, float x, float y) {
        mMidX = midX;
        mMidY = midY;
        mOldDistance = (float) Math.hypot(x - midX, y - midY);
        mOldRotation = angle(midX, midY, x, y);
        mDownMatrix.set(mCurrentSticker.getMatrix());
    }

    /**
     * Degrees from -180 to 180 in screen coordinates, where y grows downward, so a rising angle
     * turns clockwise.
     */
    private static float angle(float fromX, float fromY, float toX, float toY) {
        return (float) Math.toDegrees(Math.atan2(toY - fromY, toX - fromX));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views behind; the selection is kept but not
        // drawn while locked.
        if (mLocked) {
            return false;
        }
        final float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                // Icons are tested before stickers, so a corner icon wins even over another
                // sticker lying above it.
                mCurrentIcon = findIcon(x, y);
                if (mCurrentIcon != null) {
                    mMode = MODE_ICON;
                    final float[] center = mCurrentSticker.getMappedCenter();
                    startTransform(center[0], center[1], x, y);
                    return true;
                }
                // Replaces the selection even with null, which removes the border and icons on the
                // next draw.
                mCurrentSticker = findSticker(x, y);
                invalidate();
                if (mCurrentSticker == null) {
                    mMode = MODE_NONE;
                    mListener.onStickerNotClicked();
                    // With false returned on the down, this view gets no later events of that
                    // gesture.
                    return false;
                }
                mMode = MODE_DRAG;
                mDownMatrix.set(mCurrentSticker.getMatrix());
                mListener.onStickerTouchedDown(mCurrentSticker);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pointers 0 and 1 give the pivot, and pointer 1 is the point whose distance and
                // angle are tracked.
                if (mMode == MODE_DRAG) {
                    mMode = MODE_ZOOM_WITH_TWO_FINGERS;
                    startTransform((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2,
                            event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // mMoved tells a drag from a tap, measured from the first down point with the
                // primary pointer.
                if (Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMode == MODE_DRAG) {
                    mCurrentSticker.getMatrix().set(mDownMatrix);
                    mCurrentSticker.getMatrix().postTranslate(x - mDownX, y - mDownY);
                    constrain();
                    invalidate();
                } else if (mMode == MODE_ZOOM_WITH_TWO_FINGERS && event.getPointerCount() >= 2) {
                    // The fingers' midpoint moves the sticker, while mMidX and mMidY stay the
                    // pivot for scale and rotation.
                    final float midX = (event.getX(0) + event.getX(1)) / 2;
                    final float midY = (event.getY(0) + event.getY(1)) / 2;
                    transform((float) Math.hypot(event.getX(1) - midX, event.getY(1) - midY),
                            angle(midX, midY, event.getX(1), event.getY(1)), midX - mMidX, midY - mMidY);
                } else if (mMode == MODE_ICON) {
                    // The delete and flip events keep the empty default, so moving off them does
                    // nothing until the lift.
                    mCurrentIcon.getIconEvent().onActionMove(this, event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger drops to MODE_NONE, so the remaining finger does not drag
                // until a new down.
                if (mMode == MODE_ZOOM_WITH_TWO_FINGERS) {
                    mMode = MODE_NONE;
                    mListener.onStickerZoomFinished(mCurrentSticker);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mMode == MODE_ICON) {
                    mCurrentIcon.getIconEvent().onActionUp(this, event);
                } else if (mMode == MODE_DRAG) {
                    if (mMoved) {
                        mListener.onStickerDragFinished(mCurrentSticker);
                    } else if (mCurrentSticker == mLastClickedSticker
                            && event.getDownTime() - mLastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                        // A second tap on the same sticker within the double-tap timeout counts as
                        // a double tap. The time runs from the previous tap's lift to this tap's
                        // down. Clearing the record makes a third tap a plain click.
                        mLastClickedSticker = null;
                        mListener.onStickerDoubleTapped(mCurrentSticker);
                    } else {
                        mLastClickedSticker = mCurrentSticker;
                        mLastClickTime = event.getEventTime();
                        mListener.onStickerClicked(mCurrentSticker);
                    }
                }
                mMode = MODE_NONE;
                mCurrentIcon = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                mCurrentIcon = null;
                return true;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : mStickers) {
            sticker.draw(canvas);
        }
        if (mLocked || mCurrentSticker == null) {
            return;
        }
        // Corners in icon-gravity order: left top, right top, left bottom, right bottom.
        final float[] c = mCurrentSticker.getMappedCorners();
        // Edges run left top, right top, right bottom, left bottom, so the border follows the
        // rotated box, not its diagonals.
        canvas.drawLine(c[0], c[1], c[2], c[3], mBorderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], mBorderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], mBorderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], mBorderPaint);
        for (BitmapStickerIcon icon : mIcons) {
            // Each icon centres on its gravity's corner; an icon without a drawable is a white
            // circle in the border paint.
            icon.draw(canvas, c[icon.getGravity() * 2], c[icon.getGravity() * 2 + 1], mIconRadius, mBorderPaint);
        }
    }
}
