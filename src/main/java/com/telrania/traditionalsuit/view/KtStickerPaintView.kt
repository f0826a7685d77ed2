package com.telrania.traditionalsuit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Paints finger strokes in the brush colour over a sticker bitmap, only where the bitmap is not
 * transparent. The bitmap is shown centred and fitted inside the view, never enlarged, so a
 * wrap_content view is captured at the bitmap's own size. Strokes are kept in bitmap coordinates
 * for undo and redo. In single-colour mode every stroke shows the current brush colour; in
 * multi-colour mode each keeps the colour it was drawn with.
 */
class KtStickerPaintView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private class Stroke(val path: Path, val color: Int)

    private var mBitmap: Bitmap? = null
    private val mStrokes = ArrayList<Stroke>()
    private val mUndoneStrokes = ArrayList<Stroke>()
    private var mMultiColorMode = false
    private var mBrushColor = Color.BLACK
    private var mBrushVisible = true
    private var mBrushX = 0f
    private var mBrushY = 0f
    private var mHasBrushPosition = false
    private val mBrushWidth = 20 * resources.displayMetrics.density
    private var mScale = 1f
    private val mToView = Matrix()
    private val mToBitmap = Matrix()
    private val mBitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    // Keeps the strokes only where the bitmap has alpha.
    private val mMaskPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    private val mBrushPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
        color = Color.GRAY
    }

    /** A new bitmap starts with no strokes. */
    fun setBitmap(bitmap: Bitmap?) {
        mBitmap = bitmap
        mStrokes.clear()
        mUndoneStrokes.clear()
        updateMatrix()
        requestLayout()
        invalidate()
    }

    fun setMultiColorMode(multiColorMode: Boolean) {
        mMultiColorMode = multiColorMode
        invalidate()
    }

    /** A resolved ARGB colour, used by the next strokes (and by all of them in single-colour mode). */
    fun setBrushColor(color: Int) {
        mBrushColor = color
        invalidate()
    }

    /** The circle showing the brush at the last touch point. */
    fun setBrushVisibility(visible: Boolean) {
        mBrushVisible = visible
        invalidate()
    }

    fun onUndoClick() {
        if (mStrokes.isNotEmpty()) {
            mUndoneStrokes.add(mStrokes.removeAt(mStrokes.lastIndex))
            invalidate()
        }
    }

    fun onRedoClick() {
        if (mUndoneStrokes.isNotEmpty()) {
            mStrokes.add(mUndoneStrokes.removeAt(mUndoneStrokes.lastIndex))
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bitmap = mBitmap
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val scale = fitScale(bitmap, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        setMeasuredDimension(resolveSize((bitmap.width * scale).toInt(), widthMeasureSpec),
                resolveSize((bitmap.height * scale).toInt(), heightMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    private fun fitScale(bitmap: Bitmap, width: Int, height: Int): Float =
            minOf(1f, width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)

    private fun updateMatrix() {
        val bitmap = mBitmap ?: return
        if (width == 0 || height == 0) return
        mScale = fitScale(bitmap, width, height)
        mToView.setScale(mScale, mScale)
        mToView.postTranslate((width - bitmap.width * mScale) / 2, (height - bitmap.height * mScale) / 2)
        mToView.invert(mToBitmap)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mBitmap == null) return false
        val point = floatArrayOf(event.x, event.y)
        mToBitmap.mapPoints(point)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val path = Path()
                path.moveTo(point[0], point[1])
                path.lineTo(point[0], point[1])
                mStrokes.add(Stroke(path, mBrushColor))
                mUndoneStrokes.clear()
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> mStrokes.last().path.lineTo(point[0], point[1])
            else -> return true
        }
        mBrushX = event.x
        mBrushY = event.y
        mHasBrushPosition = true
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val bitmap = mBitmap ?: return
        canvas.save()
        canvas.concat(mToView)
        canvas.drawBitmap(bitmap, 0f, 0f, mBitmapPaint)
        val layer = canvas.saveLayer(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), null)
        mStrokePaint.strokeWidth = mBrushWidth / mScale
        for (stroke in mStrokes) {
            mStrokePaint.color = if (mMultiColorMode) stroke.color else mBrushColor
            canvas.drawPath(stroke.path, mStrokePaint)
        }
        canvas.drawBitmap(bitmap, 0f, 0f, mMaskPaint)
        canvas.restoreToCount(layer)
        canvas.restore()
        if (mBrushVisible && mHasBrushPosition) {
            canvas.drawCircle(mBrushX, mBrushY, mBrushWidth / 2, mBrushPaint)
        }
    }
}
