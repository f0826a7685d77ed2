package com.telrania.traditionalsuit.Utils;

import android.view.MotionEvent;

import com.telrania.traditionalsuit.Vector2D;

/**
 * Tracks the current and previous positions of up to maxNumberOfPointers fingers, one
 * MotionEvent at a time. Index i is the i-th finger still down; a finger keeps its previous
 * position by pointer id when other fingers go down or up, so deltas never jump.
 */
public class TouchManager {

    private final int mMaxNumberOfPointers;
    private final Vector2D[] mPoints;
    private final Vector2D[] mPreviousPoints;
    private final int[] mPointerIds;
    private int mPressCount;

    public TouchManager(int maxNumberOfPointers) {
        mMaxNumberOfPointers = maxNumberOfPointers;
        mPoints = new Vector2D[maxNumberOfPointers];
        mPreviousPoints = new Vector2D[maxNumberOfPointers];
        mPointerIds = new int[maxNumberOfPointers];
    }

    /**
     * Reads the fingers that are down after this event. A finger lifted by this event
     * (ACTION_UP, ACTION_POINTER_UP) or all of them on ACTION_CANCEL no longer count.
     */
    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        int liftedIndex = -1;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            liftedIndex = event.getActionIndex();
        }

        Vector2D[] points = new Vector2D[mMaxNumberOfPointers];
        Vector2D[] previousPoints = new Vector2D[mMaxNumberOfPointers];
        int[] pointerIds = new int[mMaxNumberOfPointers];
        int count = 0;
        if (action != MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < event.getPointerCount() && count < mMaxNumberOfPointers; i++) {
                if (i == liftedIndex) {
                    continue;
                }
                int id = event.getPointerId(i);
                Vector2D point = new Vector2D();
                point.set(event.getX(i), event.getY(i));
                // A finger seen in the last event moves from where it was; a new one starts
                // where it is.
                Vector2D previous = point;
                for (int j = 0; j < mPressCount; j++) {
                    if (mPointerIds[j] == id) {
                        previous = mPoints[j];
                        break;
                    }
                }
                points[count] = point;
                previousPoints[count] = previous;
                pointerIds[count] = id;
                count++;
            }
        }

        System.arraycopy(points, 0, mPoints, 0, mMaxNumberOfPointers);
        System.arraycopy(previousPoints, 0, mPreviousPoints, 0, mMaxNumberOfPointers);
        System.arraycopy(pointerIds, 0, mPointerIds, 0, mMaxNumberOfPointers);
        mPressCount = count;
    }

    public int getPressCount() {
        return mPressCount;
    }

    public Vector2D getPoint(int index) {
        return mPoints[index];
    }

    public Vector2D getPreviousPoint(int index) {
        return mPreviousPoints[index];
    }

    /**
     * How far finger index moved since the previous event.
     */
    public Vector2D moveDelta(int index) {
        return difference(mPreviousPoints[index], mPoints[index]);
    }

    /**
     * Vector from finger a to finger b now.
     */
    public Vector2D getVector(int indexA, int indexB) {
        return difference(mPoints[indexA], mPoints[indexB]);
    }

    /**
     * Vector from finger a to finger b at the previous event.
     */
    public Vector2D getPreviousVector(int indexA, int indexB) {
        return difference(mPreviousPoints[indexA], mPreviousPoints[indexB]);
    }

    private static Vector2D difference(Vector2D from, Vector2D to) {
        Vector2D vector = new Vector2D();
        vector.set(to.getX() - from.getX(), to.getY() - from.getY());
        return vector;
    }
}
