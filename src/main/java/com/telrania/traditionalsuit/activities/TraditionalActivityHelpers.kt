package com.telrania.traditionalsuit.activities

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ReturnMode
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Picasso holds a Target only weakly, so each one is kept here until its load has finished.
 */
private val sTargets = HashSet<Target>()

/**
 * Loads the next page of online suits when the grid is scrolled to its last item. mCount counts
 * the requests made since the last page arrived (loadMoreSuits puts it back to 0), so each page
 * is asked for once.
 */
internal fun scrollListener(layoutManager: GridLayoutManager, activity: TraditionalActivity): RecyclerView.OnScrollListener {
    return object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            activity.mTotalItemCount = layoutManager.itemCount
            if (dy > 0 && activity.mCount == 0
                    && layoutManager.findLastVisibleItemPosition() == activity.mTotalItemCount - 1) {
                // Every suit of a page carries the same link; the last page has none.
                val nextPageUrl = activity.mListSuits?.lastOrNull()?.nextPageUrl
                if (nextPageUrl != null) {
                    activity.mCount++
                    activity.loadMoreSuits(nextPageUrl)
                }
            }
        }
    }
}

/**
 * A loaded style image becomes a sticker.
 */
internal fun imageTarget(activity: TraditionalActivity): Target {
    return keptTarget { bitmap -> activity.addSticker(bitmap) }
}

/**
 * A loaded online suit replaces the suit on screen and the online suits panel closes.
 */
internal fun suitImageTarget(activity: TraditionalActivity): Target {
    return keptTarget { bitmap ->
        activity.mImageSuits?.setImageBitmap(bitmap)
        activity.mFlSuits?.visibility = View.GONE
    }
}

internal fun keptTarget(onLoaded: (Bitmap) -> Unit): Target {
    val target = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            sTargets.remove(this)
            onLoaded(bitmap)
        }

        override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
            sTargets.remove(this)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }
    sTargets.add(target)
    return target
}

/**
 * Picker configuration for the face images. The images picked last start out selected. GIFs and
 * logging have no setting in the picker, so showGif and enableLog change nothing.
 */
internal fun configBlock(showCamera: Boolean, showGif: Boolean, isSingleMode: Boolean, enableLog: Boolean,
                         returnMode: ReturnMode, context: TraditionalActivity): ImagePickerConfig {
    return ImagePickerConfig {
        mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
        isShowCamera = showCamera
        this.returnMode = returnMode
        selectedImages = context.images
    }
}
