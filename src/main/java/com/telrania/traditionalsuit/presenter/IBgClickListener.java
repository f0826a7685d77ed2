package com.telrania.traditionalsuit.presenter;

/**
 * Implemented by activities hosting the background and frame pickers; receives the tapped item's
 * image URL or frame JSON.
 */
public interface IBgClickListener {
    void onBgClick(String path);
}
