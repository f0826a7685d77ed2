/*
 * Scans the asset root for .ttf files once, at construction, and turns file names into font names.
 * It then creates each typeface on first request and caches it in a map for later calls.
 */
package com.telrania.traditionalsuit.TextSticker;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts shipped as .ttf files at the root of the assets. Names are given without ".ttf";
 * typefaces are loaded once each.
 */
public class FontProvider {

    private final Resources mResources;
    private final List<String> mFontNames = new ArrayList<>();
    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        mResources = resources;
        try {
            // list("") reads the asset root only, so fonts in subfolders are skipped; "Serif.ttf"
            // becomes "Serif".
            for (String fileName : resources.getAssets().list("")) {
                if (fileName.endsWith(".ttf")) {
                    mFontNames.add(fileName.substring(0, fileName.length() - ".ttf".length()));
                }
            }
        } catch (IOException e) {
            // If listing fails, no name is added, the list stays empty and construction still
            // succeeds.
            e.printStackTrace();
        }
    }

    public List<String> getFontNames() {
        return mFontNames;
    }

    Typeface getTypeface(String fontName) {
        Typeface typeface = mTypefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(mResources.getAssets(), fontName + ".ttf");
            mTypefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
