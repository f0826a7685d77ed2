package com.telrania.traditionalsuit.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A sticker showing text over a background drawable. Its box follows the text: resizeText()
 * makes the box fit the text at the current size and style, keeping the sticker's centre. The
 * setters that change the size of the text (size, bold, italic skew) resize the box themselves.
 */
public class TextSticker extends Sticker {

    /** Text size in pixels; the size slider sets 100 and up. */
    private static final int DEFAULT_TEXT_SIZE = 100;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int mPadding;
    private Drawable mDrawable;
    private String mText = "";
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
    private int mTextColor = Color.BLACK;
    private int mAlpha = 255;
    private StaticLayout mLayout;
    private int mWidth;
    private int mHeight;

    public TextSticker(Context context) {
        mPadding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mTextPaint.setTextSize(DEFAULT_TEXT_SIZE);
        resizeText();
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable.mutate();
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
    }

    public void setTextsize(int size) {
        mTextPaint.setTextSize(size);
        resizeText();
    }

    /** A shadow of the given radius and offset in pixels; 0 removes it. */
    public void setShadow(int radius) {
        if (radius == 0) {
            mTextPaint.clearShadowLayer();
        } else {
            mTextPaint.setShadowLayer(radius, radius, radius, Color.GRAY);
        }
    }

    public void setBold(boolean bold) {
        mTextPaint.setFakeBoldText(bold);
        resizeText();
    }

    /** Horizontal skew of the text; -0.25f gives italic. */
    public void setStyle(float skewX) {
        mTextPaint.setTextSkewX(skewX);
        resizeText();
    }

    public void setUnderline(boolean underline) {
        mTextPaint.setUnderlineText(underline);
    }

    /** 0 (invisible) to 255 (opaque), for the text and the drawable. */
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    /** Lays the text out again and makes the box fit it, keeping the centre where it is. */
    public void resizeText() {
        final int textWidth = (int) Math.ceil(Layout.getDesiredWidth(mText, mTextPaint));
        mLayout = new StaticLayout(mText, mTextPaint, Math.max(textWidth, 1), mAlignment, 1f, 0f, false);
        final int oldWidth = mWidth, oldHeight = mHeight;
        mWidth = textWidth + 2 * mPadding;
        mHeight = mLayout.getHeight() + 2 * mPadding;
        keepCenter(oldWidth, oldHeight);
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, mWidth, mHeight);
            mDrawable.setAlpha(mAlpha);
            mDrawable.draw(canvas);
        }
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAlpha(Color.alpha(mTextColor) * mAlpha / 255);
        canvas.translate(mPadding, mPadding);
        mLayout.draw(canvas);
    }
}
