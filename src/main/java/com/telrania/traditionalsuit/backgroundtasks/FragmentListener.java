/*
 * Single-method callback that passes a Bitmap to whoever implements it.
 */
package com.telrania.traditionalsuit.backgroundtasks;

import android.graphics.Bitmap;

public interface FragmentListener {
    void onFragmentRvClicked(Bitmap bitmap);
}
