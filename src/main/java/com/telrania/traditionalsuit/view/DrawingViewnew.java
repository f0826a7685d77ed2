/*
 * A drawing surface that paints finger strokes onto a copy of a supplied bitmap, so the strokes
 * stay in that bitmap after the finger lifts. setmainbitmap must run before the view is sized,
 * because onSizeChanged scales that bitmap and wraps it in drawCanvas, which the touch helpers
 * draw on. onTouchEvent maps each touch to bitmap coordinates and passes it to touchStart,
 * touchMove or touchUp. A ScaleGestureDetector shares mScaleFactor with onDraw and the touch
 * mapping, and onDraw shows the bitmap plus the live path. setbackgroundbitmap swaps the paint for
 * a bitmap shader, so strokes reveal that image.
 */
package com.telrania.traditionalsuit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

public class DrawingViewnew extends View {


    private Paint drawPaint, canvasPaint;
    private int paintColor = 0xFFFFFF;
    private Canvas drawCanvas;
    private Bitmap canvasBitmap;
    int brushsize = 20;

    private static final float TOUCH_TOLERANCE = 2;
    private float mX, mY;
    Paint paint = new Paint();

    public DrawingViewnew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setupDrawing();
    }

    public DrawingViewnew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        setupDrawing();
    }

    public DrawingViewnew(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setupDrawing();
    }

    Shader shader;
    Bitmap zoomedBitmap;
    int originalheight;
    int originalwidth;


    /**
     * Static, so every instance shares one list; setupDrawing and setbackgroundbitmap each replace
     * it with a new list holding the current path.
     */
    public static ArrayList<Path> drawPathList;

    /**
     * Records the bitmap's size so onSizeChanged can build its scaled copy; nothing is drawn here.
     */
    public void setmainbitmap(Bitmap originalBitmap) {
        if (canvasBitmap != null)
            canvasBitmap = null;

        canvasBitmap = originalBitmap;

        originalheight = canvasBitmap.getHeight();
        originalwidth = canvasBitmap.getWidth();
    }


    //setup drawing
    public void setupDrawing() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        drawPath = new Path();
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushsize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        canvasPaint = new Paint();
        drawPathList = new ArrayList<>();
        drawPathList.add(drawPath);
    }


    /**
     * Rebuilds the path, paint and path list, then gives the paint a clamped BitmapShader, so a
     * stroke paints pixels of this image at the same positions instead of a flat colour. A null
     * bitmap leaves the current paint unchanged.
     */
    public void setbackgroundbitmap(Bitmap originalBitmap) {
        if (originalBitmap != null) {
            try {

                drawPath = new Path();
                drawPaint = new Paint();
                drawPaint.setAntiAlias(true);
                drawPaint.setStrokeWidth(brushsize);
                drawPaint.setStyle(Paint.Style.STROKE);
                drawPaint.setStrokeJoin(Paint.Join.ROUND);
                drawPaint.setStrokeCap(Paint.Cap.ROUND);
                canvasPaint = new Paint();
                drawPathList = new ArrayList<>();
                drawPathList.add(drawPath);

                drawPaint.setColor(paintColor);
                Shader shader = new BitmapShader(originalBitmap,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                drawPaint.setColor(Color.WHITE);
                drawPaint.setShader(shader);
            } catch (NullPointerException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }


    /**
     * Read only when the next touch event arrives, where onTouchEvent applies it to drawPaint.
     */
    public void setstrokesize(int size) {
        this.brushsize = size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


        // canvasBitmap is replaced by a scaled copy one pixel larger in each dimension than the
        // size from setmainbitmap, and every later stroke is drawn into that copy.
        canvasBitmap = Bitmap.createScaledBitmap(canvasBitmap, originalwidth + 1, originalheight + 1, true);

        drawCanvas = new Canvas(canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Zoom is applied only during a pinch. Afterwards the bitmap is drawn 1:1 and
        // onScaleEnd sets mScaleFactor back to 1, so strokes land under the finger again.
        if (mScaleDetector.isInProgress()) {

            canvas.scale(mScaleFactor, mScaleFactor, mScaleDetector.getFocusX(), mScaleDetector.getFocusY());

        }
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);

        // These clip bounds are read by onTouchEvent as the offset of the visible area, so a touch
        // before the first draw has no offset to use.
        clipBounds_canvas = canvas.getClipBounds();
        if (MoveToZeroPosition == 1)
            canvas.drawBitmap(canvasBitmap, clipBounds_canvas.left, clipBounds_canvas.top, null);
        // The stroke in progress is drawn on top of the bitmap.
        canvas.drawPath(drawPath, drawPaint);
        canvas.restore();
    }

    private ScaleGestureDetector mScaleDetector;
    int MoveToZeroPosition = 0;
    private float mScaleFactor = 1.f;
    int touchX = -100;
    int touchY = -100;

    Matrix matrix;
    Rect clipBounds_canvas;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);

        // The x mapping below is touch / scale + clip left; at scale 2 with clip left 40, a touch
        // at x 300 lands at 150 + 40 = 190 in bitmap coordinates.
        if (mScaleFactor == 1.0f) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
        } else {
            touchX = (int) (event.getX() / mScaleFactor);
            touchY = (int) (event.getY() / mScaleFactor);

        }


        touchX = (int) (event.getX() / mScaleFactor + clipBounds_canvas.left);

        touchY = (int) (event.getY() / mScaleFactor + clipBounds_canvas.top);


        // The brush size from setstrokesize takes effect on the stroke this event belongs to.
        drawPaint.setStrokeWidth(brushsize);
        event.getAction();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchStart(touchX, touchY);


                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:

                touchMove(touchX, touchY);

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();

                invalidate();
                break;

        }

        return true;
    }

    Path drawPath = new Path();


    /**
     * Starts a new Path for each stroke and remembers the point as the last accepted position for
     * touchMove.
     */
    private void touchStart(float x, float y) {

        drawPath = new Path();
        drawPath.reset();
        drawPath.moveTo(x, y);
        mX = x;
        mY = y;

        drawCanvas.drawPath(drawPath, drawPaint);

    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Moves under TOUCH_TOLERANCE on both axes are ignored: from (10,10), a touch at (11,11)
        // is dropped, while (13,10) adds a quad curve to the midpoint (11.5,10) and then a line to
        // (13,10).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            drawPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            drawPath.lineTo(x, y);
            // The whole path so far is drawn into the bitmap on each accepted move.
            drawCanvas.drawPath(drawPath, drawPaint);
        }

    }

    /**
     * Finishes the stroke at the last accepted point, then puts a fresh empty Path in drawPath and
     * appends it to the shared list.
     */
    private void touchUp() {
        drawPath.lineTo(mX, mY);
        drawCanvas.drawPath(drawPath, drawPaint);

        drawPath = new Path();
        drawPathList.add(drawPath);
        drawPath.reset();

    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The detector reports the change since the previous event, so the factors multiply;
            // clamping keeps the result in 1 to 10, so a pinch inward from 1.0 by 0.8 stays at 1.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 10.0f));
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mScaleFactor = 1.f;
            invalidate();
        }

    }

    /**
     * Sets the factor to the reciprocal of the detector's last step, so a last step of 2 gives
     * 0.5, below the range onScale keeps.
     */
    public void rescalecanvas() {
        mScaleFactor = mScaleDetector.getScaleFactor();
        mScaleFactor = (1 / mScaleFactor);
        invalidate();
    }
}
