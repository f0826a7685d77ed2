/*
 * Builds the image picker settings for the frame-edit screen as a function object that fills a
 * given ImagePickerConfig in place. Mode, return behaviour and the folder and video options come
 * from flags captured at construction, and the rest are fixed values. The activity's current
 * images are passed along as either excluded or preselected.
 */
package com.telrania.traditionalsuit.activities

import android.graphics.Color
import android.os.Environment
import com.telrania.traditionalsuit.R
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.toFiles

/**
 * Implementing (ImagePickerConfig) -> Unit lets an instance be passed wherever that lambda type is
 * expected; the activity is kept only to read its images at invoke time.
 */
internal class FrameEditConfigLambda(
    private val isSingleMode: Boolean,
    private val returnAfterCapture: Boolean,
    private val folderMode: Boolean,
    private val includeVideo: Boolean,
    private val onlyVideo: Boolean,
    private val isExclude: Boolean,
    private val activity: FrameEditActivity
) : (ImagePickerConfig) -> Unit {
    override operator fun invoke(config: ImagePickerConfig) {
        config.mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
        config.language = "in"
        config.theme = R.style.AppTheme
        // Set whether click action should immediately return imageFile
        config.returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE
        config.isFolderMode = folderMode
        config.isIncludeVideo = includeVideo
        config.isOnlyVideo = onlyVideo
        config.arrowColor = Color.WHITE
        config.folderTitle = "Folder"
        config.imageTitle = "Tap to select"
        config.doneButtonText = "DONE"
        config.isShowDoneButtonAlways = true
        // A fixed cap of 10 picks, not taken from any constructor flag.
        config.limit = 10
        config.isShowCamera = false
        config.savePath =
            ImagePickerSavePath("Camera") // Image capture folder name

        config.savePath = ImagePickerSavePath(
            Environment.getExternalStorageDirectory().path, false
        )
        // When isExclude is true, the activity's images are converted to files and hidden from the
        // picker; otherwise they arrive already selected.
        if (isExclude) {
            config.excludedImages = activity.images.toFiles()
        } else {
            config.selectedImages = activity.images
        }
    }

}
