/*
 * Resource ids for the thumbnails of the effects strip, held in a static array that is read by the
 * strip entry's position.
 */
package com.telrania.traditionalsuit.Utils;

import com.telrania.traditionalsuit.R;

/**
 * Icons of the effects strip, in the order of RvEffectsAdapter's names: "None" first, then one
 * per filter.
 */
public class DrawableResources {

    /**
     * Element p is the thumbnail of strip entry p, with 0 the "None" entry; the 25 ids are in
     * numbered order.
     */
    public static final int[] mArrEffectsIcons = {
            R.drawable.image_effect_01, R.drawable.image_effect_02, R.drawable.image_effect_03,
            R.drawable.image_effect_04, R.drawable.image_effect_05, R.drawable.image_effect_06,
            R.drawable.image_effect_07, R.drawable.image_effect_08, R.drawable.image_effect_09,
            R.drawable.image_effect_10, R.drawable.image_effect_11, R.drawable.image_effect_12,
            R.drawable.image_effect_13, R.drawable.image_effect_14, R.drawable.image_effect_15,
            R.drawable.image_effect_16, R.drawable.image_effect_17, R.drawable.image_effect_18,
            R.drawable.image_effect_19, R.drawable.image_effect_20, R.drawable.image_effect_21,
            R.drawable.image_effect_22, R.drawable.image_effect_23, R.drawable.image_effect_24,
            R.drawable.image_effect_25};
}
