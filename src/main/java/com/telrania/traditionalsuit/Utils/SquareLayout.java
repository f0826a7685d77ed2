package com.telrania.traditionalsuit.Utils;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout kept square: its height is always measured as its width.
 */
public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
