/*
 * Lets the user paint a blur or pixelation effect over an image loaded from a path passed in the
 * launching Intent, then save the composed result. onCreate binds the views, resizes the image
 * into mBitmap and builds a DrawingViewnew inside mFlSave. Each BlurTask computes mBlurBitmap from
 * mBitmap in the background, using the effect index mBlurId, then hands the bitmaps back to the
 * drawing view on the main thread. Fields such as mBlurRadius, mBlurAlpha, mCond and the bitmaps
 * are shared between the UI handlers and that background step. setIds must run before any view
 * access, and mGalBitmap must be set before any BlurTask finishes, because setUpDrawingView sizes
 * itself from it.
 */
package com.telrania.traditionalsuit.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask
import com.telrania.traditionalsuit.view.DrawingViewnew
import com.squareup.picasso.Picasso

import io.uuddlrlrba.closepixelate.Pixelate
import io.uuddlrlrba.closepixelate.PixelateLayer.Builder
import io.uuddlrlrba.closepixelate.PixelateLayer.Shape

class BlurActivity : AppCompatActivity() {

    private var mImageRvBack: ImageView? = null
    private var mRvBlur: RecyclerView? = null
    private var sbBlurBar: SeekBar? = null
    private var sbBrushBar: SeekBar? = null
    private var llSbs: LinearLayout? = null
    private var mFlSave: FrameLayout? = null
    private var blurAdapter: BlurAdapter? = null
    private var mBitmap: Bitmap? = null
    private var mDisplayWidth = 0
    private var mDisplayHeight = 0
    private var drawingViewnew: DrawingViewnew? = null
    private var mGalBitmap: Bitmap? = null
    private var mBlurBitmap: Bitmap? = null
    /**
     * Starting radius for the drawing view's stroke and the RenderScript blur; blur() clamps 48 to
     * 25, so the first blur uses radius 25.
     */
    private var mBlurRadius = 48
    /**
     * Alpha passed to every Pixelate layer, from 0.1 to 1.0, derived from the blur seek bar.
     */
    private var mBlurAlpha = 1.0f
    /**
     * Index of the selected thumbnail; setBlurImage maps 0 to the RenderScript blur and 1 to 8 to
     * Pixelate patterns.
     */
    private var mBlurId = 0
    /**
     * Counter deciding how BlurTask.onPostExecute applies a result; it is set to 1 on entering
     * full blur mode and incremented by each non-full-blur task.
     */
    private var mCond = 2
    private var mFullBlurMode = false
    /**
     * Adapter position drawn with the highlight filter; -1 means no thumbnail is highlighted.
     */
    private var mPos = -1
    private var mSelectedColor = 0
    private var mUnSelectedColor = 0
    private var mSaveBitmapTask: SaveBitmapTask? = null
    private var adType=0
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null
    private val mImageArr = arrayOfNulls<ImageView>(4)
    private val mTextArr = arrayOfNulls<TextView>(4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        }
        setContentView(R.layout.activity_blur)
        try {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            this.mDisplayWidth = metrics.widthPixels
            // The action bar height is subtracted so the resized image fits the area below the
            // bar.
            this.mDisplayHeight = metrics.heightPixels - getActionBarHeight()


            // Must precede every view access below, since all view fields are null until setIds
            // fills them.
            this.setIds()

            val mEditImagePath = intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)

            if (mEditImagePath != null) {
                // Without an image path mGalBitmap stays null, and the first setUpDrawingView call
                // throws on mGalBitmap!!; the outer catch only prints that exception.
                this.setBitmap(mEditImagePath)
            }


            this.mRvBlur!!.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            this.blurAdapter = BlurAdapter()
            this.mRvBlur!!.adapter = this.blurAdapter
            this.mSelectedColor = this.resources.getColor(R.color.colorPrimary)
            this.mUnSelectedColor = this.resources.getColor(R.color.black)
            for (view in this.mImageArr) {
                view!!.setColorFilter(this.mUnSelectedColor)
            }
            // Both progress values are set before their listeners are attached, so they do not yet
            // change mBlurRadius or the stroke size.
            this.sbBlurBar!!.max = 100
            this.sbBlurBar!!.progress = 100
            this.sbBrushBar!!.max = 100
            this.sbBrushBar!!.progress = 40
            this.sbBlurBar!!.progressDrawable
                    .setColorFilter(this.mSelectedColor, PorterDuff.Mode.SRC_ATOP)
            this.sbBlurBar!!.thumb.setColorFilter(this.mSelectedColor, PorterDuff.Mode.SRC_ATOP)
            this.sbBlurBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress is floored at 10, so the radius runs from 10 to 100 and the alpha
                    // from 0.1 to 1.0; for example progress 60 gives alpha 0.6 and radius 60,
                    // which blur() clamps to 25.
                    var mProgress = progress
                    if (mProgress <= 10) {
                        mProgress = 10
                    }
                    mBlurAlpha = mProgress.toFloat() / 100
                    mBlurRadius = mProgress

                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // In full blur mode the next task replaces the whole drawing view, so the user
                    // is asked to confirm first.
                    if (mFullBlurMode) {
                        val builder = AlertDialog.Builder(this@BlurActivity)
                        builder.setTitle("Warning")

                        builder.setMessage("Changing Blur Level will lose your current drawing progress !")
                                .setCancelable(false)
                                .setPositiveButton("continue") { dialog, _ ->
                                    BlurTask().execute()
                                    dialog.cancel()
                                }
                                .setNegativeButton("cancel") { dialog, _ ->
                                    sbBlurBar!!.progress = 100
                                    dialog.cancel()
                                }.create()
                        builder.show()
                    } else {
                        BlurTask().execute()
                    }
                }

            })
            this.sbBrushBar!!.progressDrawable
                    .setColorFilter(this.mSelectedColor, PorterDuff.Mode.SRC_ATOP)
            this.sbBrushBar!!.thumb.setColorFilter(this.mSelectedColor, PorterDuff.Mode.SRC_ATOP)
            this.sbBrushBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Applies to the current drawing view only; setUpDrawingView later resets the
                    // stroke size to mBlurRadius.
                    drawingViewnew!!.setstrokesize(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // Closes the effect list and seek bars and resets every tab icon and label to the
            // unselected colour.
            mImageRvBack!!.setOnClickListener { v ->
                hideAll()
                try {
                    for (view in mImageArr) {
                        view!!.setColorFilter(mUnSelectedColor)
                    }
                    for (view in mTextArr) {
                        view!!.setTextColor(mUnSelectedColor)
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
            // Repeats the ll_blur branch of buttonClick so the activity opens with the blur tab
            // active and the effect list shown.
            mFullBlurMode = false
            mPos = 0
            blurAdapter!!.notifyDataSetChanged()
            changeClickedImageColor(mImageArr[0], mTextArr[0], resources.getColor(R.color.white), resources.getColor(R.color.black))
            mBlurId = 0
            BlurTask().execute()
            mRvBlur!!.visibility = View.VISIBLE
            mImageRvBack!!.visibility = View.VISIBLE
            mRvBlur!!.smoothScrollToPosition(0)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onDestroy() {
        // Cancelling the save task stops its listener from broadcasting and finishing after the
        // activity is gone.
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled)
                mSaveBitmapTask!!.cancel(true)
        }

        if (mRvBlur != null)
            // Detaching the adapter drops the RecyclerView's hold on the inner adapter, which
            // holds this activity.
            mRvBlur!!.adapter = null

        super.onDestroy()
    }
    override fun onBackPressed() {

        val builder = androidx.appcompat.app.AlertDialog.Builder(this@BlurActivity)
        builder.setTitle("Exit!")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?").setCancelable(false)
            .setPositiveButton("Exit") { dialog, id ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this@BlurActivity.finishAfterTransition()
                } else {
                    this@BlurActivity.finish()
                }

            }
            .setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }
        val alert: androidx.appcompat.app.AlertDialog = builder.create()
        alert.show()
    }
    /**
     * Each branch starts from hideAll and marks its tab through changeClickedImageColor; indices 0
     * to 3 follow the order set in setIds.
     */
    fun buttonClick(view: View) {
        hideAll()
        when (view.id) {
            R.id.ll_adjust -> {
                changeClickedImageColor(mImageArr[2], mTextArr[2], resources.getColor(R.color.white), resources.getColor(R.color.black))
                llSbs!!.visibility = View.VISIBLE
            }
            R.id.ll_blur -> {
                mFullBlurMode = false
                mPos = 0
                blurAdapter!!.notifyDataSetChanged()
                changeClickedImageColor(mImageArr[0], mTextArr[0], resources.getColor(R.color.white), resources.getColor(R.color.black))
                Toast.makeText(this, "Drag Your Finger To Apply Blur", Toast.LENGTH_SHORT).show()
                mBlurId = 0
                BlurTask().execute()
                adType=1
                adCallBack()

            }
            R.id.ll_erase -> {
                changeClickedImageColor(mImageArr[3], mTextArr[3], resources.getColor(R.color.white), resources.getColor(R.color.black))
                Toast.makeText(this, "Drag Your Finger To Erase", Toast.LENGTH_SHORT).show()
                // Points the drawing view's background at the unblurred bitmap, so painting in
                // this mode uses the original pixels.
                drawingViewnew!!.setbackgroundbitmap(mGalBitmap)

            }
            R.id.ll_full_blur -> {
                changeClickedImageColor(mImageArr[1], mTextArr[1], resources.getColor(R.color.white), resources.getColor(R.color.black))
                mPos = 0
                mFullBlurMode = true
                blurAdapter!!.notifyDataSetChanged()
                // Full blur mode skips mCond++ in setBlurImage, so mCond stays 1 until the next
                // non-full task raises it to 2 and triggers one full rebuild.
                mCond = 1
                mBlurId = 0
                BlurTask().execute()
                adType=2
                adCallBack()
                Toast.makeText(this, "Full Blur Mode ", Toast.LENGTH_SHORT).show()


            }
            R.id.ll_save -> {
                mFlSave!!.isDrawingCacheEnabled = true
                mSaveBitmapTask = SaveBitmapTask(this, object : SaveBitmapTask.SavingFinishedListener {
                    override fun onSavingFinished(savedImagePath: String?) {
                        val i = Intent(CategoriesActivity.ACTION_NOTIFY_DONE)
                        i.putExtra(MainActivity.EXTRA_IMAGE_PATH, savedImagePath)
                        LocalBroadcastManager.getInstance(this@BlurActivity).sendBroadcast(i)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            this@BlurActivity.finishAfterTransition()
                        } else {
                            this@BlurActivity.finish()
                        }
                    }
                })
                // The cache is copied before it is disabled, because disabling the drawing cache
                // discards the cached bitmap.
                this.mSaveBitmapTask!!.execute(Bitmap.createBitmap(this.mFlSave!!.drawingCache))
                this.mFlSave!!.isDrawingCacheEnabled = false
            }
        }
    }
    private inner class BlurAdapter : RecyclerView.Adapter<BlurAdapter.ViewHolder>() {
        /**
         * Nine thumbnails whose positions 0 to 8 are the type values handled by setBlurImage.
         */
        private val mBlurArr = intArrayOf(

                R.drawable.blrth9,
                R.drawable.blrth1,
                R.drawable.blrth2,
                R.drawable.blrth3,
                R.drawable.blrth4,
                R.drawable.blrth5,
                R.drawable.blrth6,
                R.drawable.blrth7,
                R.drawable.blrth8
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = layoutInflater.inflate(R.layout.item_shape, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
            try {
                // adapterPosition is negative while the holder is not bound to a valid position,
                // so such binds are skipped.
                if (holder.adapterPosition >= 0) {

                    Picasso.get().load(this.mBlurArr[holder.adapterPosition]).into(holder.mItemView)
                    holder.mItemView.setOnClickListener {
                        // mBlurId must be set before execute, since doInBackground reads it when
                        // the task runs.
                        mBlurId = holder.adapterPosition
                        BlurTask().execute()
                        mPos = holder.adapterPosition
                        // Rebinds every row so the highlight moves from the old mPos to the new
                        // one.
                        notifyDataSetChanged()
                    }

                    if (mPos == position) {
                        holder.mItemView.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.OVERLAY)
                    } else {
                        holder.mItemView.clearColorFilter()

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun getItemCount(): Int {
            return this.mBlurArr.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mItemView: ImageView = itemView.findViewById(R.id.shapeview)
        }
    }
    private fun getActionBarHeight(): Int {
        val value = TypedValue()
        // Returns 0 when the theme defines no actionBarSize.
        return if (theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
        } else 0
    }
    private fun setBitmap(imagePath: String) {
        val displayW: Int
        val displayH: Int

        try {
            // BitmapResizer fits the image to the display bounds; the frame is then sized to the
            // exact bitmap size and centred, so the drawing view and the saved capture match the
            // image.
            val resizedBitmap = BitmapResizer().resizeBitmap(imagePath, this.mDisplayWidth, this.mDisplayHeight)
            displayW = resizedBitmap.width
            displayH = resizedBitmap.height

            val params = FrameLayout.LayoutParams(displayW, displayH)
            params.gravity = Gravity.CENTER
            this.mFlSave!!.layoutParams = params
            this.mBitmap = resizedBitmap

            this.setBitmap()
        } catch (e: Exception) {
            e.printStackTrace()
            // Both failures, including running out of memory while decoding, close the activity
            // instead of showing a blank editor.
            this.finish()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            this.finish()
        }

    }
    private fun hideAll() {
        mRvBlur!!.visibility = View.GONE
        llSbs!!.visibility = View.GONE
        mImageRvBack!!.visibility = View.GONE
    }
    private inner class BlurTask : AsyncTask<Void, Void, Void>() {

        /**
         * Created when the task is constructed, which every caller does on the main thread; the
         * dialog is not cancelable, so it blocks input until onPostExecute dismisses it.
         */
        private val pd: ProgressDialog = ProgressDialog(this@BlurActivity)

        override fun onPreExecute() {
            pd.setMessage("Blurring image...")
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            pd.setCancelable(false)
            pd.show()
            super.onPreExecute()
        }

        override fun onPostExecute(aVoid: Void?) {
            if (pd.isShowing) {
                pd.dismiss()
            }
            // Full blur mode draws the blurred bitmap as both layers; mCond equal to 2 rebuilds
            // the view with the original over the blur; any other value only swaps the background.
            // Example: after full blur sets mCond to 1, the next blur task raises it to 2 and
            // rebuilds, and the one after raises it to 3 and only swaps.
            if (mFullBlurMode) {
                setUpDrawingView(mBlurBitmap, mBlurBitmap)
            } else if (mCond == 2) {
                setUpDrawingView(mGalBitmap, mBlurBitmap)
            } else {
                if (mBlurBitmap != null)
                    drawingViewnew!!.setbackgroundbitmap(mBlurBitmap)
            }
            super.onPostExecute(aVoid)
        }

        /**
         * Runs on a worker thread and writes mGalBitmap, mBlurBitmap and mCond, which
         * onPostExecute then reads on the main thread.
         */
        override fun doInBackground(vararg params: Void?): Void? {

            setBlurImage(mBlurId)
            return null
        }

    }
    fun blur(image: Bitmap?, blurRadius: Int): Bitmap? {
        if (image == null)
            return null
        // A zero radius returns the input instance itself rather than a copy.
        if (blurRadius == 0) {
            return image
        }

        var radius = blurRadius

        // Radius range from 0 < r <= 25
        if (radius < 1) {
            radius = 1
        }
        if (radius > 25) {
            radius = 25
        }

        val resizeW = 1f

        val resizeH = 1f

        // With both scale factors at 1 the bitmap keeps its size; the mutable ARGB_8888 copy gives
        // RenderScript an output allocation to write into.
        val inputBitmap = Bitmap.createScaledBitmap(image, Math.round(image.width * resizeW),
                Math.round(image.height * resizeH), false)
        val outputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true)

        // A new RenderScript context is created and destroyed on every call, so each blur pays
        // that setup cost.
        val rs = RenderScript.create(this)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        theIntrinsic.setRadius(radius.toFloat())
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        // forEach fills tmpOut; copyTo writes those pixels back into outputBitmap, which is what
        // the caller receives.
        tmpOut.copyTo(outputBitmap)
        rs.destroy()
        return outputBitmap

    }

    /**
     * Starts the gallery and blur layers as the same unmodified bitmap, so the first view shows
     * the plain image until a BlurTask result arrives.
     */
    private fun setBitmap() {
        mGalBitmap=this.mBitmap
        mBlurBitmap=this.mBitmap

        this.setUpDrawingView(this.mBitmap, this.mBitmap)
    }
    private fun setIds() {

        // Detached placeholders give changeClickedImageColor a previous tab to reset on its first
        // call.
        mIvPrev = ImageView(this)
        mTvPrev = TextView(this)
        // Array index 0 is blur, 1 full blur, 2 adjust and 3 erase; buttonClick and the back
        // button rely on this order.
        mImageArr[0] = findViewById(R.id.image_blur)
        mImageArr[1] = findViewById(R.id.image_full_blur)
        mImageArr[2] = findViewById(R.id.image_adjust)
        mImageArr[3] = findViewById(R.id.image_erase)
        mTextArr[0] = findViewById(R.id.text_blur)
        mTextArr[1] = findViewById(R.id.text_full_blur)
        mTextArr[2] = findViewById(R.id.text_adjust)
        mTextArr[3] = findViewById(R.id.text_erase)
        mFlSave = findViewById(R.id.rl_main)
        mRvBlur = findViewById(R.id.rv_blurtypes)
        llSbs = findViewById(R.id.ll_seekbars)
        sbBlurBar = findViewById(R.id.sb_blur_level)
        sbBrushBar = findViewById(R.id.sb_brush_size)
        mImageRvBack = findViewById(R.id.recyclerback)
    }
    private fun adCallBack() {
        // Types 1 and 2 both reopen the effect list with its back button and scroll to the first
        // thumbnail; any other value only prints a message.
        when (adType) {
            1 -> {
                mRvBlur!!.visibility = View.VISIBLE
                mImageRvBack!!.visibility = View.VISIBLE
                mRvBlur!!.smoothScrollToPosition(0)
            }
            2 -> {
                mRvBlur!!.visibility = View.VISIBLE
                mImageRvBack!!.visibility = View.VISIBLE
                mRvBlur!!.smoothScrollToPosition(0)
            }
            else->{
                println("Fallback")

            }
        }

    }
    private fun setBlurImage(type: Int) {
        // Every effect is computed from the original mBitmap, so switching effects replaces the
        // previous result instead of stacking on it.
        mGalBitmap = mBitmap

        if (!mFullBlurMode)
            mCond++
        when (type) {
            0 -> this.mBlurBitmap = blur(mBitmap, mBlurRadius)
            // Pixelate patterns use mBitmap!!, unlike the blur case, so they throw if no image was
            // loaded; a type outside 0 to 8 leaves mBlurBitmap unchanged.
            1 -> this.mBlurBitmap = Pixelate.fromBitmap(mBitmap!!, Builder(Shape.Diamond).setResolution(48f).setSize(50f).setAlpha(mBlurAlpha).build())
            2 -> this.mBlurBitmap = Pixelate.fromBitmap(mBitmap!!, Builder(Shape.Square).setResolution(48f).setSize(50f).setAlpha(mBlurAlpha).build())
            3 -> this.mBlurBitmap = Pixelate.fromBitmap(mBitmap!!, Builder(Shape.Circle).setResolution(48f).setSize(50f).setAlpha(mBlurAlpha).build())
            4 -> this.mBlurBitmap = Pixelate.fromBitmap(mBitmap!!, Builder(Shape.Square).setResolution(48f).setAlpha(mBlurAlpha).build(),
                    Builder(Shape.Diamond).setResolution(12f).setSize(8f).setAlpha(mBlurAlpha).build(),
                    Builder(Shape.Diamond).setResolution(12f).setSize(8f).setOffset(6f).setAlpha(mBlurAlpha).build())
            5 -> this.mBlurBitmap = Pixelate.fromBitmap(mBitmap!!, Builder(Shape.Diamond).setResolution(48f).setSize(50f).setAlpha(mBlurAlpha).build(),
                    Builder(Shape.Diamond).setResolution(48f).setOffset(24f).setAlpha(mBlurAlpha).build(),
                    Builder(Shape.Circle).setResolution(8f).setSize(6f).setAlpha(mBlurAlpha).build())
            6 -> this.mBlurBitmap = Pixelate.fromBitmap(mBitmap!!, Builder(Shape.Square).setResolution(32f).setAlpha(mBlurAlpha).build(),
                    Builder(Shape.Circle).setResolution(32f).setOffset(15f).setAlpha(mBlurAlpha).build(),
                    Builder(Shape.Circle).setResolution(32f).setSize(26f).setAlpha(mBlurAlpha).setOffset(13f).build(),
                    Builder(Shape.Circle).setResolution(32f).setSize(18f).setAlpha(mBlurAlpha).setOffset(10f).build(),
                    Builder(Shape.Circle).setResolution(32f).setSize(12f).setAlpha(mBlurAlpha).setOffset(8f).build())
            7 -> this.mBlurBitmap = Pixelate.fromBitmap(mBitmap!!, Builder(Shape.Circle).setResolution(24f).setAlpha(mBlurAlpha).build(),
                    Builder(Shape.Circle).setResolution(24f).setSize(9f).setOffset(12f).setAlpha(mBlurAlpha).build())
            8 -> this.mBlurBitmap = Pixelate.fromBitmap(mBitmap!!, Builder(Shape.Diamond).setResolution(24f).setSize(25f).setAlpha(mBlurAlpha).build(),
                    Builder(Shape.Diamond).setResolution(24f).setOffset(12f).setAlpha(mBlurAlpha).build(),
                    Builder(Shape.Square).setResolution(24f).setAlpha(0.6f).setAlpha(mBlurAlpha).build())
        }
    }
    private fun setUpDrawingView(mainBitmap: Bitmap?, backgroundBitmap: Bitmap?) {
        // Each call builds a fresh view and drops the old one, discarding any strokes painted on
        // it.
        drawingViewnew = DrawingViewnew(this)
        mFlSave!!.removeAllViews()
        // Sized from mGalBitmap rather than mainBitmap, so mGalBitmap must be set before any call.
        val imageW = mGalBitmap!!.width
        val imageH = mGalBitmap!!.height
        val rp = FrameLayout.LayoutParams(imageW, imageH)
        mFlSave!!.addView(drawingViewnew, rp)

        drawingViewnew!!.setmainbitmap(mainBitmap)
        drawingViewnew!!.setbackgroundbitmap(backgroundBitmap)
        // Resets the stroke to the blur radius rather than the brush bar's value, so after a
        // rebuild the stroke follows the blur level until the brush bar moves again.
        drawingViewnew!!.setstrokesize(mBlurRadius)

    }

    private fun changeClickedImageColor(ivNew: ImageView?, tvNew: TextView?, focusedColor: Int, unfocusedColor: Int) {

        // The previous tab is shrunk to 0.8 and recoloured before the new one is marked; if the
        // same tab is passed again it is reset and then re-focused.
        mIvPrev!!.setBackgroundResource(0)

        mIvPrev!!.scaleX = 0.8f
        mIvPrev!!.scaleY = 0.8f
        mTvPrev!!.scaleX = 0.8f
        mTvPrev!!.scaleY = 0.8f
        mIvPrev!!.setColorFilter(unfocusedColor)
        mTvPrev!!.setTextColor(unfocusedColor)

        ivNew!!.setBackgroundResource(R.drawable.focused_bg)
        ivNew.setColorFilter(focusedColor)
        // The label uses colorPrimary, not focusedColor, so focusedColor affects only the icon.
        tvNew!!.setTextColor(resources.getColor(R.color.colorPrimary))
        ivNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        tvNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        // The new tab becomes the one reset by the next call.
        mIvPrev = ivNew
        mTvPrev = tvNew
    }



}
