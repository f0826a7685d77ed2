package com.telrania.traditionalsuit.TextSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker top to bottom. */
public class FlipVerticallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(false);
    }
}
