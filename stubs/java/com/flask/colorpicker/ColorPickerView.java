// Stand-in for com.flask.colorpicker.ColorPickerView (QuadFlask colorpicker, not served by Maven
// Central): a palette of round swatches, tapped to choose a colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swatches in a grid: one column per hue step (density steps round the colour circle), rows from
 * pale through full to dark shades, and a last row of greys from white to black.
 */
public class ColorPickerView extends View {

    /**
     * Only CIRCLE exists in this stub, unlike the library, whose wheel type also offers FLOWER.
     */
    public enum WHEEL_TYPE { CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int[] colors;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
        buildColors();
    }

    public void setDensity(int density) {
        this.density = density;
        buildColors();
        requestLayout();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * The swatches here form a rectangular grid of hue columns and shade rows, plus a final grey
     * row, unlike the library, which arranges its swatches in rings on a colour wheel.
     */
    private void buildColors() {
        colors = new int[density * (density + 1)];
        float[] hsv = new float[3];
        for (int row = 0; row < density; row++) {
            // t runs from pale (small) to dark (near 1); saturation rises first, then value falls.
            float t = (row + 1f) / (density + 1f);
            hsv[1] = Math.min(1f, 2f * t);
            hsv[2] = Math.min(1f, 2f * (1f - t));
            for (int col = 0; col < density; col++) {
                hsv[0] = 360f * col / density;
                colors[row * density + col] = Color.HSVToColor(hsv);
            }
        }
        for (int col = 0; col < density; col++) {
            int grey = density == 1 ? 255 : Math.round(255f * (density - 1 - col) / (density - 1));
            colors[density * density + col] = Color.rgb(grey, grey, grey);
        }
    }

    private float cellSize() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(40 * getResources().getDisplayMetrics().density) * density
                    + getPaddingLeft() + getPaddingRight();
        }
        int inner = width - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(width, inner * (density + 1) / density + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        float radius = cell * 0.4f;
        for (int i = 0; i < colors.length; i++) {
            float cx = getPaddingLeft() + (i % density + 0.5f) * cell;
            float cy = getPaddingTop() + (i / density + 0.5f) * cell;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cell * 0.05f);
            paint.setColor(colors[i] == selectedColor ? Color.BLACK : Color.LTGRAY);
            canvas.drawCircle(cx, cy, colors[i] == selectedColor ? cell * 0.47f : radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = cellSize();
            float x = event.getX() - getPaddingLeft();
            float y = event.getY() - getPaddingTop();
            int col = (int) Math.floor(x / cell);
            int row = (int) Math.floor(y / cell);
            if (col >= 0 && col < density && row >= 0 && row <= density) {
                setSelectedColor(colors[row * density + col]);
            }
        }
        return true;
    }
}
