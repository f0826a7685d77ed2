package com.telrania.traditionalsuit.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer;

/**
 * Loads picked photos at a size fit for on-screen editing.
 */
public class ResizeImage {

    /**
     * Files are read by path, so the context is not kept.
     */
    public ResizeImage(Context context) {
    }

    /**
     * Decodes the image file at path so that its longer side is at most size pixels, keeping its
     * aspect ratio. A file that can't be decoded throws NullPointerException.
     */
    public Bitmap getBitmap(String path, int size) {
        return new BitmapResizer().resizeBitmap(path, size, size);
    }
}
