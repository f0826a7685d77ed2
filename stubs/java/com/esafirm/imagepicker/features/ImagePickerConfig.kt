// Stand-in for the configuration types of com.esafirm.imagepicker.features (esafirm
// android-image-picker, not served by Maven Central): ImagePickerConfig, ImagePickerMode,
// ReturnMode and ImagePickerSavePath.
package com.esafirm.imagepicker.features

import com.esafirm.imagepicker.model.Image
import java.io.File

enum class ImagePickerMode { SINGLE, MULTIPLE }

/** Whether a capture or a click returns at once (ALL) or waits for the done button (NONE). */
enum class ReturnMode { ALL, NONE }

/** Folder for camera captures; a relative path is taken under the pictures folder. */
class ImagePickerSavePath(val path: String, val isRelative: Boolean = true)

/**
 * What to pick and how the picker looks. The launcher hands the choice to the system picker, so
 * only [mode] and [limit] change what is picked; the looks of the library's own screen (toolbar,
 * folders, camera, titles) have no screen here and are only kept.
 */
class ImagePickerConfig {
    var mode: ImagePickerMode = ImagePickerMode.MULTIPLE
    /** Most images a multiple-mode pick hands back. */
    var limit: Int = Int.MAX_VALUE
    var returnMode: ReturnMode = ReturnMode.NONE

    var language: String? = null
    var theme: Int = 0
    var isFolderMode: Boolean = false
    var isIncludeVideo: Boolean = false
    var isOnlyVideo: Boolean = false
    var isShowCamera: Boolean = false
    var arrowColor: Int = 0
    var folderTitle: String? = null
    var imageTitle: String? = null
    var doneButtonText: String? = null
    var toolbarDoneButtonText: String? = null
    var isShowDoneButtonAlways: Boolean = false
    var savePath: ImagePickerSavePath? = null
    var excludedImages: List<File> = emptyList()
    var selectedImages: List<Image> = emptyList()

    companion object {
        /** Builder form: `ImagePickerConfig { mode = ...; limit = ... }`. */
        operator fun invoke(block: ImagePickerConfig.() -> Unit): ImagePickerConfig =
            ImagePickerConfig().apply(block)
    }
}
