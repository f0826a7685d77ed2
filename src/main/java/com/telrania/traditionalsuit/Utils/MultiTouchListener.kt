package com.telrania.traditionalsuit.Utils

import android.view.MotionEvent
import android.view.View

/**
 * Drags the touched view with one finger, and pinch-scales and rotates it with two, through its
 * translation, scale and rotation. onTouchDown, if given, runs when a finger first goes down on
 * the view. One instance may serve several views, since all state is reset on each touch down.
 *
 * Touch coordinates are in the view's own (untransformed) space, so a finger that stays on the
 * same spot of the content reads the same coordinates after the view has been moved. The view is
 * therefore moved until the fingers are back over the spots where the gesture started.
 */
class MultiTouchListener(private val onTouchDown: (() -> Unit)?) : View.OnTouchListener {

    private var startX = 0f
    private var startY = 0f
    private var startSpan = 0f
    private var startAngle = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onTouchDown?.invoke()
                setStart(event, -1)
            }
            // The fingers counted change, so the gesture starts again from the fingers left down.
            MotionEvent.ACTION_POINTER_DOWN -> setStart(event, -1)
            MotionEvent.ACTION_POINTER_UP -> setStart(event, event.actionIndex)
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount >= 2) {
                    val span = span(event, 0, 1)
                    if (startSpan > 0f && span > 0f) {
                        val scale = view.scaleX * span / startSpan
                        view.scaleX = scale
                        view.scaleY = scale
                    }
                    view.rotation += Math.toDegrees(angleDifference(angle(event, 0, 1) - startAngle)).toFloat()
                }
                val focus = focus(event, -1)
                move(view, focus[0] - startX, focus[1] - startY)
            }
        }
        return true
    }

    /**
     * Records the focus, span and angle of the fingers down, leaving out the one at skipIndex.
     */
    private fun setStart(event: MotionEvent, skipIndex: Int) {
        val focus = focus(event, skipIndex)
        startX = focus[0]
        startY = focus[1]
        val indices = (0 until event.pointerCount).filter { it != skipIndex }
        if (indices.size >= 2) {
            startSpan = span(event, indices[0], indices[1])
            startAngle = angle(event, indices[0], indices[1])
        }
    }

    /**
     * Turns a movement in the view's own space into the parent's space (the view's scale and
     * rotation applied) and adds it to the translation.
     */
    private fun move(view: View, dx: Float, dy: Float) {
        val delta = floatArrayOf(dx, dy)
        view.matrix.mapVectors(delta)
        view.translationX += delta[0]
        view.translationY += delta[1]
    }

    /**
     * Mean position of the first two fingers down (or of the only one), leaving out skipIndex.
     */
    private fun focus(event: MotionEvent, skipIndex: Int): FloatArray {
        var x = 0f
        var y = 0f
        var count = 0
        for (i in 0 until event.pointerCount) {
            if (i == skipIndex) continue
            x += event.getX(i)
            y += event.getY(i)
            if (++count == 2) break
        }
        return if (count == 0) floatArrayOf(0f, 0f) else floatArrayOf(x / count, y / count)
    }

    private fun span(event: MotionEvent, a: Int, b: Int): Float =
        Math.hypot((event.getX(b) - event.getX(a)).toDouble(), (event.getY(b) - event.getY(a)).toDouble()).toFloat()

    private fun angle(event: MotionEvent, a: Int, b: Int): Float =
        Math.atan2((event.getY(b) - event.getY(a)).toDouble(), (event.getX(b) - event.getX(a)).toDouble()).toFloat()

    /**
     * Brings an angle in radians into (-π, π], so a turn across ±π is not read as a full circle.
     */
    private fun angleDifference(angle: Float): Double {
        var a = angle.toDouble()
        if (a > Math.PI) a -= 2 * Math.PI else if (a <= -Math.PI) a += 2 * Math.PI
        return a
    }
}
