// Stand-in for com.flask.colorpicker.builder.ColorPickerClickListener (QuadFlask colorpicker,
// not served by Maven Central).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** Positive-button callback: the chosen colour, and every colour the picker holds as chosen. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
