/*
 * Icon event that deletes only when the finger lifts, not when it lands or moves.
 */
package com.telrania.traditionalsuit.TextSticker;

import android.view.MotionEvent;

/** Removes the current sticker. */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
