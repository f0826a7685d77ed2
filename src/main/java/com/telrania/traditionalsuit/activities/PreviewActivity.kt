package com.telrania.traditionalsuit.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.Utils.CustomImagePickerComponents
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image

/**
 * Opens the image picker as soon as it starts and hands the picked photo to CategoriesActivity.
 * Cancelling the picker returns to the start screen.
 */
class PreviewActivity : AppCompatActivity() {

    private val imagePickerLauncher = registerImagePicker { result: List<Image> ->
        // Single mode gives at most one image; an empty list means the picker was cancelled.
        if (result.isNotEmpty()) {
            startActivity(Intent(this, CategoriesActivity::class.java)
                    .putExtra(MainActivity.EXTRA_IMAGE_PATH, result[0].path))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)

        // A recreated activity gets the result of the picker already open, so it is launched once.
        if (savedInstanceState == null) {
            // The components holder is global, so it is set again before every launch.
            ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))
            imagePickerLauncher.launch(ImagePickerConfig {
                mode = ImagePickerMode.SINGLE
            })
        }
    }
}
