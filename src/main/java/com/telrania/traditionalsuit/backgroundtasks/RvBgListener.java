/*
 * Single-method callback that hands a clicked Bitmap to its implementer.
 */
package com.telrania.traditionalsuit.backgroundtasks;

import android.graphics.Bitmap;

public interface RvBgListener {
    void onBgClicked(Bitmap bitmap);
}
