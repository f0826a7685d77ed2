package com.telrania.traditionalsuit.stickers;

import android.content.Context;

import com.telrania.traditionalsuit.view.NewStickerView;

/**
 * The bitmap sticker of the background screen: a NewStickerView whose only button is delete (X) at
 * the top left corner. A touch on it brings it to the front of its container.
 */
public class StickerView extends NewStickerView {

    public interface OperationListener {
        void onDeleteClick(StickerView stickerView);

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private OperationListener mOperationListener;

    public StickerView(Context context) {
        super(context, false);
        addButton("X", 0, () -> mOperationListener.onDeleteClick(this));
    }

    public void setOperationListener(OperationListener operationListener) {
        mOperationListener = operationListener;
    }

    /** Shows or hides the border and the delete button. */
    public void drawBorders(boolean draw) {
        setBorderVisibility(draw);
    }

    @Override
    protected void onStickerTouched() {
        bringToFront();
        mOperationListener.onTop(this);
        mOperationListener.onEdit(this);
    }
}
