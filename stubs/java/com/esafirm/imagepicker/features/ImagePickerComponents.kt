// Stand-in for ImagePickerComponents and ImagePickerComponentsHolder of
// com.esafirm.imagepicker.features (esafirm android-image-picker, not served by Maven Central).
package com.esafirm.imagepicker.features

/**
 * Parts an app can swap into the picker. The stand-in picker is the system one, which loads its
 * own thumbnails, so there is nothing to swap; the type marks what an app hands in.
 */
interface ImagePickerComponents

/** The one global set of components, replaced by each setInternalComponent call. */
object ImagePickerComponentsHolder {
    var internalComponents: ImagePickerComponents? = null
        private set

    fun setInternalComponent(components: ImagePickerComponents) {
        internalComponents = components
    }
}
