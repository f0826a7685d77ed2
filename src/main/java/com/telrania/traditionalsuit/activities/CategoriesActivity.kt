/*
 * Shows a preview of the image whose path arrives in an intent, under a three-column grid of nine
 * tiles that open an editing screen for that image or share the app. The preview bitmap and the
 * grid adapter are each created in a one-shot pre-draw listener, so they can use measured view
 * sizes. Save and tile taps record the choice in adType and mClickPosition, then run adCallBack,
 * which Save passes to showInterstitial as its callback. adType 1 saves a watermarked copy, asking
 * for storage permission when needed, and opens FinalActivity; adType 2 routes the tile through
 * openActivity. A local ACTION_NOTIFY_DONE broadcast reloads the preview; the receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.telrania.traditionalsuit.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.admobAds.loadInterstitial
import com.telrania.traditionalsuit.admobAds.showInterstitial
import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer
import com.telrania.traditionalsuit.backgroundtasks.SaveFinalBitmapTaskNew
import com.skydoves.elasticviews.ElasticLayout

class CategoriesActivity : Activity() {
    /**
     * Path of the image being shown, taken from the last intent given to setImage and passed on to
     * every editing screen; null if that intent had no EXTRA_IMAGE_PATH.
     */
    private var mPath: String? = null

    /**
     * Screen width in pixels; each grid cell is a third of it.
     */
    private var mDisplayWidth: Int = 0
    /**
     * Target size for decoding the preview, set by the preview's pre-draw listener before setImage
     * first runs.
     */
    private var mImageWidth: Int = 0
    private var mImageHeight: Int = 0

    /**
     * Index of the tapped tile, which openActivity matches against the REQUEST_CODE constants.
     */
    private var mClickPosition: Int = 0
    /**
     * Selects what adCallBack does: 1 saves the image, 2 opens the screen for mClickPosition.
     */
    private var adType: Int = 0

    private var mAdDialog: Dialog? = null

    private var mRvCategories: RecyclerView? = null
    private var mImagePreview: ImageView? = null
    /**
     * Kept so that onDestroy can stop a save that is still running.
     */
    private var mSaveFinalBitmapTask: SaveFinalBitmapTaskNew? = null

    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads the path from the broadcast's own intent, so the sender must put
            // EXTRA_IMAGE_PATH on the broadcast.
            setImage(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content transitions must be requested before setContentView; openActivity's
        // shared-element animations rely on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        }

        setContentView(R.layout.activity_categories)

        // A local broadcast reaches only receivers inside this app's process.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mBroadcastReceiver, IntentFilter(ACTION_NOTIFY_DONE))

        // Preloads an interstitial so that the Save button has one ready; the completion callback
        // is empty.
        loadInterstitial(this, getString(R.string.ad_mob_full)) {}

        mAdDialog = Dialog(this)
        // Not cancelable, so the back key and taps outside cannot dismiss it.
        mAdDialog!!.setCancelable(false)
        mAdDialog!!.setContentView(R.layout.dialog_ad)

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Read before the adapter exists because each ViewHolder's init divides it by 3; for
        // example, 1080 px gives cells 360 px wide.
        mDisplayWidth = metrics.widthPixels

        mRvCategories = findViewById(R.id.rv_categories)

        if (mRvCategories != null)
            mRvCategories?.layoutManager = GridLayoutManager(this, 3)

        val viewTreeObserver: ViewTreeObserver? = if (mRvCategories != null) {
            mRvCategories?.viewTreeObserver
        } else null

        if (viewTreeObserver != null) {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                // Sets the adapter once the list height is known, so each row takes a third of it
                override fun onPreDraw(): Boolean {
                    if (mRvCategories != null) {
                        mRvCategories?.viewTreeObserver?.removeOnPreDrawListener(this)
                    }

                    if (mRvCategories != null)
                        // For example, a list measured at 1500 px gives rows 500 px tall, so three
                        // rows of three tiles fill the list.
                        mRvCategories?.adapter = RvCategoriesAdapter(mRvCategories?.measuredHeight!! / 3)

                    return true
                }
            })
        }

        mImagePreview = findViewById(R.id.image_preview)

        if (mImagePreview != null) {
            val viewTreeObserver = mImagePreview?.viewTreeObserver

            if (viewTreeObserver != null) {
                viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (mImagePreview != null) {
                            // The listener removes itself first, so the bitmap is decoded once and
                            // not on every frame.
                            mImagePreview?.viewTreeObserver?.removeOnPreDrawListener(this)
                        }

                        // A measured size of 0 falls back to 300 px, so BitmapResizer never
                        // receives a zero target.
                        mImageWidth = if (mImagePreview?.measuredWidth!! > 0) {
                            mImagePreview?.measuredWidth!!
                        } else 300

                        mImageHeight = if (mImagePreview?.measuredHeight!! > 0) {
                            mImagePreview?.measuredHeight!!
                        } else 300

                        // This first load uses the intent that launched the activity.
                        setImage(intent)
                        return true
                    }
                })
            }
        }

        findViewById<View>(R.id.ll_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<View>(R.id.ll_save).setOnClickListener {
            // -1 matches none of the tile codes; adType 1 sends adCallBack to the save branch.
            mClickPosition = -1
            adType = 1
            showInterstitial(this, getString(R.string.ad_mob_full)) {
                adCallBack()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Cancels a save task that exists and is not already cancelled; cancel(true) also asks its
        // running work to be interrupted.
        if (mSaveFinalBitmapTask != null) {
            if (!mSaveFinalBitmapTask?.isCancelled!!) {
                mSaveFinalBitmapTask?.cancel(true)
            }
        }

        if (mRvCategories != null)
            // Detaching the adapter releases this inner-class adapter, which holds a reference to
            // the activity.
            mRvCategories?.adapter = null

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)
        super.onDestroy()
    }

    /**
     * Back does not close the screen straight away: the non-cancelable dialog closes only through
     * its buttons, and only Exit calls finish.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit!")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton("Exit") { dialog: DialogInterface, id: Int -> finish() }
            .setNegativeButton("Cancel") { dialog: DialogInterface, id: Int -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int
                                            , permissions: Array<String>
                                            , grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Saves only if the first result is granted; after a denial nothing happens until Save is
        // tapped again.
        if (requestCode == REQUEST_CODE_WRITE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage()
            }
        }
    }

    /**
     * Each tile index equals a REQUEST_CODE constant (0 to 7), and every branch passes mPath as
     * EXTRA_IMAGE_PATH. The traditional, macho, background and blur screens animate mImagePreview
     * as a shared element; the others start without a transition.
     */
    private fun openActivity() {
        when (mClickPosition) {
            REQUEST_CODE_TRADITIONAL_ACTIVITY -> {
                // Tiles 0 and 3 both open FreeCropActivity; this static flag, false here and true
                // for tile 3, is set before the start to tell the two cases apart.
                EraseCropActivity.sIsBgActivity = false

                val intent = Intent(this@CategoriesActivity, FreeCropActivity::class.java)
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, mPath)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@CategoriesActivity, mImagePreview!!, resources.getString(R.string.shared_element_name))

                startActivity(intent, options.toBundle())
            }

            REQUEST_CODE_MACHO_ACTIVITY -> {
                val intent = Intent(this@CategoriesActivity, MachoActivity::class.java)
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, mPath)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@CategoriesActivity, mImagePreview!!, resources.getString(R.string.shared_element_name))

                startActivity(intent, options.toBundle())
            }

            REQUEST_CODE_BEAUTY_ACTIVITY -> {
                val intent = Intent(this@CategoriesActivity, BeautyActivity::class.java)
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, mPath)
                startActivity(intent)
            }

            REQUEST_CODE_BG_ACTIVITY -> {
                EraseCropActivity.sIsBgActivity = true

                val intent = Intent(this@CategoriesActivity, FreeCropActivity::class.java)
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, mPath)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@CategoriesActivity, mImagePreview!!, resources.getString(R.string.shared_element_name))

                startActivity(intent, options.toBundle())
            }

            REQUEST_CODE_FRAMES_ACTIVITY -> {
                // Frames need a network connection; the path is also stored in the static
                // FrameEditActivity.mPath besides the extra.
                if (isNetworkAvailable) {
                    FrameEditActivity.mPath = mPath
                    val intent = Intent(this@CategoriesActivity, FramesActivity::class.java)
                    intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, mPath)
                    startActivity(intent)
                } else {
                    Toast.makeText(this, "Please enable internet for frames", Toast.LENGTH_SHORT).show()
                }
            }

            REQUEST_CODE_BLUR_ACTIVITY -> {
                val intent = Intent(this@CategoriesActivity, BlurActivity::class.java)
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, mPath)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@CategoriesActivity, mImagePreview!!, resources.getString(R.string.shared_element_name))

                startActivity(intent, options.toBundle())
            }

            REQUEST_CODE_EDIT_ACTIVITY -> {
                val intent = Intent(this@CategoriesActivity, FiltersActivity::class.java)
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, mPath)
                startActivity(intent)
            }

            REQUEST_CODE_EFFECTS_ACTIVITY -> {
                val intent = Intent(this@CategoriesActivity, EffectsActivity::class.java)
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, mPath)
                startActivity(intent)
            }

            else -> {
            }
        }
    }

    /**
     * Decodes the image at the intent's path scaled to mImageWidth by mImageHeight and shows it.
     * Any exception or OutOfMemoryError finishes the activity. A missing path only shows a toast
     * and leaves the current preview in place. sIsFirstTime is cleared only when a path is
     * present.
     */
    private fun setImage(intent: Intent) {
        mPath = intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)

        if (mPath != null) {
            sIsFirstTime = false

            try {
                mImagePreview!!.setImageBitmap(BitmapResizer().resizeBitmap(mPath!!, mImageWidth, mImageHeight))
            } catch (e: Exception) {
                Toast.makeText(this, "Unable to save image", Toast.LENGTH_SHORT).show()
                finish()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                finish()
            }
        } else {
            Toast.makeText(this, "Unable to save image", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        // none gives true when no permission is missing, and also for an empty array.
        return permissions.none {
            ActivityCompat.checkSelfPermission(this@CategoriesActivity, it) != PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestForPermissions(permissions: Array<String>) {
        // The user's answer comes back to onRequestPermissionsResult with
        // REQUEST_CODE_WRITE_PERMISSION.
        ActivityCompat.requestPermissions(this@CategoriesActivity,
                permissions,
                REQUEST_CODE_WRITE_PERMISSION)
    }

    /**
     * Scales the image at mPath to the screen size, has the task add a watermark, then runs the
     * task. Its callback receives the saved path, opens FinalActivity with it and finishes this
     * screen. Any exception, including a null mPath, is only printed, so a failure leaves the user
     * on this screen.
     */
    private fun saveImage() {
        try {
            mSaveFinalBitmapTask = SaveFinalBitmapTaskNew(this@CategoriesActivity) { path ->
                startActivity(Intent(this@CategoriesActivity, FinalActivity::class.java).putExtra(MainActivity.EXTRA_IMAGE_PATH, path))
                finish()
            }

            mSaveFinalBitmapTask?.execute(mSaveFinalBitmapTask?.getBitmapWithWaterMark(BitmapResizer().resizeBitmap(mPath!!, resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun adCallBack() {
        when (adType) {
            // Below Android 10 the picture goes to public storage, which needs the write
            // permission first; onRequestPermissionsResult saves once it is granted.
            1 -> {
                val write = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !isPermissionsGranted(write)) requestForPermissions(write) else saveImage()
            }

            // mClickPosition was set by the tile's click listener just before this call.
            2 -> openActivity()

            else -> println("Fallback")
        }
    }

    /**
     * mHeight is the row height, a third of the measured list. The first eight drawables follow
     * the order of the REQUEST_CODE constants, and index 8 is the share tile.
     */
    private inner class RvCategoriesAdapter(private val mHeight: Int) : RecyclerView.Adapter<RvCategoriesAdapter.ViewHolder>() {

        private val mArrImages = intArrayOf(R.drawable.image_start_traditional, R.drawable.image_start_macho, R.drawable.image_start_beauty, R.drawable.image_start_background, R.drawable.image_start_frame, R.drawable.image_start_blur, R.drawable.image_start_edit, R.drawable.image_start_effects, R.drawable.image_start_share)

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_categories, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            viewHolder.mImageRvCategories.setImageResource(mArrImages[position])
            viewHolder.mFlRvCategories.setOnClickListener {
                // adapterPosition is negative (NO_POSITION) while the holder is being removed or
                // rebound, so those taps are ignored.
                if (viewHolder.adapterPosition >= 0) {
                    mClickPosition = viewHolder.adapterPosition

                    // Tile 8 opens no editor: it sends a plain-text store link for the app through
                    // a chooser.
                    if (viewHolder.adapterPosition == 8) {
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "text/plain"
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.telrania.traditionalsuit")
                        startActivity(Intent.createChooser(shareIntent, "Share using..."))
                    } else {
                        adType = 2
                        adCallBack()
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return mArrImages.size
        }

        inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mImageRvCategories: ImageView = itemView.findViewById(R.id.image_rv_categories)
            val mFlRvCategories: ElasticLayout = itemView.findViewById(R.id.fl_rv_categories)

            init {
                // Fixed size for each cell, for example 360 by 500 px on a 1080 px wide screen
                // with a 1500 px list.
                mFlRvCategories.layoutParams = ViewGroup.LayoutParams(mDisplayWidth / 3, mHeight)
            }
        }
    }

    companion object {

        /**
         * Used only as the local broadcast filter registered in onCreate.
         */
        const val ACTION_NOTIFY_DONE = "android.intent.action.NOTIFY_DONE"

        /**
         * Kept apart from the tile codes; used only for the storage permission request.
         */
        private const val REQUEST_CODE_WRITE_PERMISSION = 10

        private const val REQUEST_CODE_TRADITIONAL_ACTIVITY = 0
        private const val REQUEST_CODE_MACHO_ACTIVITY = 1
        private const val REQUEST_CODE_BEAUTY_ACTIVITY = 2
        private const val REQUEST_CODE_BG_ACTIVITY = 3
        private const val REQUEST_CODE_FRAMES_ACTIVITY = 4
        private const val REQUEST_CODE_BLUR_ACTIVITY = 5
        private const val REQUEST_CODE_EDIT_ACTIVITY = 6
        private const val REQUEST_CODE_EFFECTS_ACTIVITY = 7

        /**
         * Starts true and is set to false by setImage once a path is received.
         */
        var sIsFirstTime = true
    }
}
