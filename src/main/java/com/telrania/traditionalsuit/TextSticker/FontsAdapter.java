/*
 * Adapter for a font picker list that shows each name from the given list in a row drawn in that
 * font. Typefaces come through FontProvider's cache, so scrolling back creates none twice. The
 * item is the name string and the id is the position.
 */
package com.telrania.traditionalsuit.TextSticker;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** A list of font names, each shown in its own typeface. */
public class FontsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mFontNames;
    private final FontProvider mFontProvider;

    public FontsAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        mContext = context;
        mFontNames = fontNames;
        mFontProvider = fontProvider;
    }

    @Override
    public int getCount() {
        return mFontNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mFontNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken as a TextView made here, so padding and size are set only when a
        // new row is created.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            // 16 dp in pixels: at density 2.0 this is 32 px on each side.
            final int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        final String fontName = mFontNames.get(position);
        textView.setText(fontName);
        textView.setTypeface(mFontProvider.getTypeface(fontName));
        return textView;
    }
}
