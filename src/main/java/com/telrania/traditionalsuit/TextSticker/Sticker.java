package com.telrania.traditionalsuit.TextSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * An item of a StickerView: content of getWidth() x getHeight() placed in the view by its Matrix,
 * and optionally mirrored about its centre.
 */
public abstract class Sticker {

    private final Matrix mMatrix = new Matrix();
    private boolean mFlippedHorizontally;
    private boolean mFlippedVertically;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content in its own coordinates. */
    protected abstract void drawContent(Canvas canvas);

    Matrix getMatrix() {
        return mMatrix;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        canvas.scale(mFlippedHorizontally ? -1 : 1, mFlippedVertically ? -1 : 1,
                getWidth() / 2f, getHeight() / 2f);
        drawContent(canvas);
        canvas.restore();
    }

    void flip(boolean horizontally) {
        if (horizontally) {
            mFlippedHorizontally = !mFlippedHorizontally;
        } else {
            mFlippedVertically = !mFlippedVertically;
        }
    }

    /** The corners in view coordinates: left top, right top, left bottom, right bottom (x, y each). */
    float[] getMappedCorners() {
        final float[] corners = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        mMatrix.mapPoints(corners);
        return corners;
    }

    /** The centre in view coordinates (x, y). */
    float[] getMappedCenter() {
        final float[] center = {getWidth() / 2f, getHeight() / 2f};
        mMatrix.mapPoints(center);
        return center;
    }

    boolean contains(float x, float y) {
        final Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        final float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }

    /**
     * Moves the sticker so that its centre stays where it is when its size changes from
     * oldWidth x oldHeight to the current size.
     */
    void keepCenter(int oldWidth, int oldHeight) {
        final float[] centers = {oldWidth / 2f, oldHeight / 2f, getWidth() / 2f, getHeight() / 2f};
        mMatrix.mapPoints(centers);
        mMatrix.postTranslate(centers[0] - centers[2], centers[1] - centers[3]);
    }
}
