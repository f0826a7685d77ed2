package com.telrania.traditionalsuit.TextSticker;

import android.view.MotionEvent;

/** What a BitmapStickerIcon does with the touch that starts on it. */
public interface StickerIconEvent {

    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    void onActionUp(StickerView stickerView, MotionEvent event);
}
