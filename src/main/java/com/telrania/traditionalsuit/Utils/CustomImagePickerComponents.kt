package com.telrania.traditionalsuit.Utils

import android.content.Context
import com.esafirm.imagepicker.features.ImagePickerComponents

/**
 * The app's picker components, installed before each launch. The picker shows the system's own
 * image list, so no image loader is swapped in whatever useCustomImageLoader says.
 */
class CustomImagePickerComponents(context: Context, useCustomImageLoader: Boolean) : ImagePickerComponents
