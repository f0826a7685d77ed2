// Stand-in for com.esafirm.imagepicker.model.Image (esafirm android-image-picker, not served by
// Maven Central): one picked image, as a readable file path.
package com.esafirm.imagepicker.model

class Image(val path: String)
