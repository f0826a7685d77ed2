/*
 * Loads an image from a path in the launching intent, scales it to the screen, and lets the user
 * restyle it before saving. The user can apply GPUImage colour filters, lay overlay pictures
 * (borders, bokeh, lighting) fetched from a server over it, drag those overlays by touch and fade
 * them with a seek bar. Each tool button marks itself selected through changeClickedImageColor and
 * collapses every panel with hideAll. A content tool then sets contentType and mRefCode and calls
 * onAdDismissed, which runs loadServerContent, then makeJsonObjectRequest, then
 * RvServerContentAdapter, then Picasso, and finally the overlay view. contentType is shared by
 * three steps: it names the JSON array to read, it decides which overlay view gets a tapped
 * picture, and it decides which view the delete button clears. The done button either commits the
 * filtered bitmap or snapshots fl_save and saves it in the background, then broadcasts the saved
 * path.
 */
package com.telrania.traditionalsuit.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.telrania.traditionalsuit.MyApplication
import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.Utils.GPUImageFilterTools
import com.telrania.traditionalsuit.Utils.MultiTouchListener
import com.telrania.traditionalsuit.adapters.RvEffectsAdapter
import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask
import com.telrania.traditionalsuit.json.pojo.SubBannerOverlayPojo
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.squareup.picasso.Picasso

import java.util.ArrayList

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import org.json.JSONException

/**
 * Screen that edits one image; it also receives taps from the horizontal filter strip through
 * RvEffectsClickedListener.
 */
class EffectsActivity : AppCompatActivity(),
    RvEffectsAdapter.RvEffectsClickedListener {

    /**
     * Filter presets in strip order, shifted by one because strip position 0 is the pass-through
     * filter: position 1 maps to ACV_AIMEI and position 24 to ACV_ZEEBRA, the last of the 24
     * entries.
     */
    private val mArrFilterTypes = arrayOf(
        GPUImageFilterTools.FilterType.ACV_AIMEI,
        GPUImageFilterTools.FilterType.ACV_DANHUANG,
        GPUImageFilterTools.FilterType.ACV_DANLAN,
        GPUImageFilterTools.FilterType.ACV_FUGU,
        GPUImageFilterTools.FilterType.ACV_GAOLENG,
        GPUImageFilterTools.FilterType.ACV_HUAIJIU,
        GPUImageFilterTools.FilterType.ACV_JIAOPIAN,
        GPUImageFilterTools.FilterType.ACV_KEAI,
        GPUImageFilterTools.FilterType.ACV_LOMO,
        GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
        GPUImageFilterTools.FilterType.ACV_NUANXIN,
        GPUImageFilterTools.FilterType.ACV_QINGXIN,
        GPUImageFilterTools.FilterType.ACV_RIXI,
        GPUImageFilterTools.FilterType.ACV_WENNUAN,
        GPUImageFilterTools.FilterType.ACV_CURVES01,
        GPUImageFilterTools.FilterType.ACV_CURVES02,
        GPUImageFilterTools.FilterType.ACV_CURVES03,
        GPUImageFilterTools.FilterType.ACV_AQUA,
        GPUImageFilterTools.FilterType.ACV_ARROW,
        GPUImageFilterTools.FilterType.ACV_BERRY,
        GPUImageFilterTools.FilterType.ACV_GREEN,
        GPUImageFilterTools.FilterType.ACV_MIXED,
        GPUImageFilterTools.FilterType.ACV_YELLOW,
        GPUImageFilterTools.FilterType.ACV_ZEEBRA
    )
    private var mRvEffects: RecyclerView? = null
    private var mRvServerContent: RecyclerView? = null
    private var mRvServerContentAdapter: RvServerContentAdapter? = null
    private var mProgressDialog: ProgressDialog? = null
    private var mImageEffects: ImageView? = null
    private var mImageBorder: ImageView? = null
    private var mImageBokeh: ImageView? = null
    private var mImageSpace: ImageView? = null
    internal var mImageBlend: ImageView? = null
    private var mTextEffects: TextView? = null
    private var mTextBorder: TextView? = null
    private var mTextBokeh: TextView? = null
    private var mTextSpace: TextView? = null
    private var mTextLine: TextView? = null
    private var mImageEffectsDone: ImageView? = null
    private var mSurfaceView: SurfaceView? = null
    private var mGPUImage: GPUImage? = null
    private var mBitmap: Bitmap? = null
    /**
     * Usable image height: the screen height minus the theme's action bar height, so the resized
     * bitmap fits below the bar.
     */
    private var mDisplayHeight: Int = 0
    private var mDisplayWidth: Int = 0
    internal var mImageBorderBitmap: ImageView? = null
    internal var mImageBokehBitmap: ImageView? = null
    private var mImageMain: ImageView? = null
    internal var mFlServerContent: FrameLayout? = null
    private var mSaveBitmapTask: SaveBitmapTask? = null
    private var mFlSave: FrameLayout? = null
    /**
     * Starts as a detached dummy view, so the first changeClickedImageColor call has something to
     * reset before a real tab becomes the previous one.
     */
    private lateinit var mIvPrev: ImageView
    private lateinit var mTvPrev: TextView
    private var mFocusedColor: Int = 0
    private var mMultiTouchListener: MultiTouchListener? = null
    private var mLlAlpha: LinearLayout? = null
    /**
     * Set to "borders", "bokeh" or "lighting" by the tool buttons. It is used as the JSON array
     * key and to route a chosen picture; any value other than "borders" targets the bokeh overlay
     * view.
     */
    internal var contentType: String? = null
    private var mAlServerContent: ArrayList<SubBannerOverlayPojo>? = null
    /**
     * Value sent as refCode in the Parse query; each content tool stores its own code here before
     * loading.
     */
    private var mRefCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_effects)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mDisplayWidth = displayMetrics.widthPixels
        // Example: with a 1920 px screen and a 168 px action bar, images are fitted into a 1752 px
        // tall area.
        mDisplayHeight = displayMetrics.heightPixels - actionBarHeight
        //for just to create prev object
        mIvPrev = ImageView(this)
        mTvPrev = TextView(this)

        mRvEffects = findViewById(R.id.rv_effects)
        mRvEffects?.layoutManager =
            LinearLayoutManager(
                this@EffectsActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        mRvEffects?.adapter = RvEffectsAdapter(layoutInflater, this)

        mImageEffects = findViewById(R.id.image_effects)

        // Reopens the filter tools and reloads mBitmap into GPUImage, so filtering starts from the
        // last committed result rather than the original file.
        mImageEffects?.setOnClickListener {
            changeClickedImageColor(
                mImageEffects!!,
                mTextEffects!!,
                resources.getColor(R.color.white),
                resources.getColor(R.color.black)
            )
            hideAll()

            if (mBitmap != null) {
                mSurfaceView!!.visibility = View.VISIBLE
                mRvEffects?.visibility = View.VISIBLE
                mTextLine!!.visibility = View.VISIBLE
                mImageEffectsDone!!.setImageResource(R.drawable.ic_done)
                mGPUImage!!.setImage(mBitmap)
            }
        }
        mImageBorder = findViewById(R.id.image_border)

        // For borders, drags move the main image, and the bokeh overlay stops receiving touches.
        mImageBorder?.setOnClickListener {
            changeClickedImageColor(
                mImageBorder!!, mTextBorder!!,
                resources.getColor(R.color.white), resources.getColor(R.color.black)
            )
            hideAll()
            contentType = "borders"
            mRefCode = 294
            onAdDismissed()
            mImageMain!!.setOnTouchListener(mMultiTouchListener)
            mImageBokehBitmap!!.setOnTouchListener(null)
        }

        mImageBokeh = findViewById(R.id.image_bokeh)

        // For bokeh, touch input moves the overlay picture instead of the main image.
        mImageBokeh?.setOnClickListener {
            changeClickedImageColor(
                mImageBokeh!!, mTextBokeh!!,
                resources.getColor(R.color.white), resources.getColor(R.color.black)
            )
            hideAll()
            contentType = "bokeh"
            mRefCode = 295
            onAdDismissed()
            mImageMain!!.setOnTouchListener(null)
            mImageBokehBitmap!!.setOnTouchListener(mMultiTouchListener)
        }

        mImageSpace = findViewById(R.id.image_space)

        // Lighting uses the same overlay view and touch routing as bokeh; only the content type
        // and reference code differ.
        mImageSpace?.setOnClickListener {
            changeClickedImageColor(
                mImageSpace!!, mTextSpace!!,
                resources.getColor(R.color.white), resources.getColor(R.color.black)
            )
            hideAll()
            contentType = "lighting"
            mRefCode = 296
            onAdDismissed()
            mImageMain!!.setOnTouchListener(null)
            mImageBokehBitmap!!.setOnTouchListener(mMultiTouchListener)
        }

        mTextEffects = findViewById(R.id.text_effects)
        mTextBorder = findViewById(R.id.text_border)
        mTextBokeh = findViewById(R.id.text_bokeh)
        mTextSpace = findViewById(R.id.text_space)
        mFocusedColor = resources.getColor(R.color.colorPrimary)

        mProgressDialog = ProgressDialog(this@EffectsActivity)
        mProgressDialog!!.setCancelable(false)
        mFlSave = findViewById(R.id.fl_save)
        mImageBorderBitmap = findViewById(R.id.image_border_bitmap)
        mImageBokehBitmap = findViewById(R.id.image_bokeh_bitmap)
        mImageBokehBitmap?.setOnTouchListener(mMultiTouchListener)
        mImageMain = findViewById(R.id.image_main_bitmap)

        // Without a path the activity finishes, but onCreate still runs to its end and wires the
        // remaining views.
        val strPath = intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)
        if (strPath != null) {
            setBitmap(strPath)
        } else {
            finish()
        }

        mMultiTouchListener = MultiTouchListener(null)
        mImageMain?.setOnTouchListener(mMultiTouchListener)

        mSurfaceView = findViewById(R.id.sv_effects)
        mGPUImage = GPUImage(this@EffectsActivity)
        // The cast requires the sv_effects view in the layout to be a GLSurfaceView; GPUImage
        // renders the filter preview into it.
        mGPUImage?.setGLSurfaceView(mSurfaceView as GLSurfaceView?)
        mGPUImage?.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
        mGPUImage?.setImage(mBitmap)

        mImageEffectsDone = findViewById(R.id.image_effects_done)
        // The done button has two roles. While the filter strip is visible, it commits the
        // filtered bitmap and closes the panels. Otherwise it captures the composed image and
        // saves it.
        mImageEffectsDone?.setOnClickListener {
            if (mRvEffects?.visibility == View.VISIBLE) {
                setBitmap()
                hideAll()
            } else {
                startFinalActivity()
            }
        }

        mRvServerContent = findViewById(R.id.rv_server_content)
        mRvServerContent?.layoutManager = GridLayoutManager(this, 3)

        mFlServerContent = findViewById(R.id.fl_local_content)

        // Clears only the overlay of the current type: borders are drawn as a view background,
        // while bokeh and lighting are drawn as the bokeh view's image bitmap.
        findViewById<ImageView>(R.id.image_effects_delete).setOnClickListener {
            if (contentType.equals("borders", true)) {
                mImageBorderBitmap?.background = null
            } else {
                mImageBokehBitmap?.setImageBitmap(null)
            }
            mFlServerContent?.visibility = View.GONE
        }

        findViewById<ImageView>(R.id.image_effects_hide).setOnClickListener {
            mFlServerContent?.visibility = View.GONE
        }

        mLlAlpha = findViewById(R.id.ll_alpha)
        mImageBlend = findViewById(R.id.image_start)
        // The blend button only becomes visible after an overlay picture is chosen; tapping it
        // opens the alpha slider row.
        mImageBlend?.setOnClickListener {
            mTextLine!!.visibility = View.VISIBLE
            mLlAlpha?.visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.image_sb_back).setOnClickListener {
            mLlAlpha?.visibility = View.GONE
            mTextLine!!.visibility = View.GONE
        }

        val sb = findViewById<SeekBar>(R.id.sb_alpha)
        sb.getProgressDrawable().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP)
        sb.getThumb().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP)
        // Seek bar progress is passed straight to imageAlpha, which takes values from 0
        // (invisible) to 255 (opaque). Only the bokeh/lighting overlay is faded, never the border.
        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar, progress: Int,
                fromUser: Boolean
            ) {
                mImageBokehBitmap?.imageAlpha = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        mTextLine = findViewById(R.id.text_line)

        // Opens on the filter tab, just as tapping it would. GPUImage already holds mBitmap from
        // setup above, so it is not reloaded here.
        changeClickedImageColor(
            mImageEffects!!, mTextEffects!!,
            resources.getColor(R.color.white)
            , resources.getColor(R.color.black)
        )
        hideAll()
        mSurfaceView?.visibility = View.VISIBLE
        mRvEffects?.visibility = View.VISIBLE
        mTextLine?.visibility = View.VISIBLE
        mImageEffectsDone?.setImageResource(R.drawable.ic_done)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Detaches both adapters and cancels a save task that is still running, before the activity is
     * torn down.
     */
    override fun onDestroy() {
        mRvEffects?.adapter = null
        mRvServerContent?.adapter = null
        mSaveBitmapTask?.let { if (!it.isCancelled) mSaveBitmapTask!!.cancel(true) }
        super.onDestroy()

    }

    /**
     * Back never leaves directly; the dialog's Exit button finishes with RESULT_CANCELED, and
     * nothing is saved.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit?")
            .setMessage("Are you sure want to exit?")
            .setIcon(R.mipmap.ic_launcher)
        builder.setPositiveButton("Exit") { dialog, which ->
            super@EffectsActivity.setResult(RESULT_CANCELED)
            dialog.dismiss()
            finish()
        }
        builder.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Negative positions are ignored. Position 0 builds a pass-through filter whose shaders copy
     * each texel unchanged. Other positions look up mArrFilterTypes at position minus one. Any
     * exception, including an index past the array, only shows a toast.
     */
    override fun onRvEffectsClick(position: Int) {
        if (position >= 0) {
            try {
                val filter: GPUImageFilter =
                    if (position == 0) {
                        GPUImageFilter(
                            "" +
                                    "attribute vec4 position;\n" +
                                    "attribute vec4 inputTextureCoordinate;\n" +
                                    " \n" +
                                    "varying vec2 textureCoordinate;\n" +
                                    " \n" +
                                    "void main()\n" +
                                    "{\n" +
                                    "    gl_Position = position;\n" +
                                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                                    "}", "" +
                                    "varying highp vec2 textureCoordinate;\n" +
                                    " \n" +
                                    "uniform sampler2D inputImageTexture;\n" +
                                    " \n" +
                                    "void main()\n" +
                                    "{\n" +
                                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                    "}"
                        )
                    } else {
                        GPUImageFilterTools.createFilterForType(
                            this@EffectsActivity,
                            mArrFilterTypes[position - 1]
                        )
                    }

                mGPUImage!!.setFilter(filter)
            } catch (e: Exception) {
                Toast.makeText(this@EffectsActivity, "Failed to apply effects", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Resizes the file to fit the display area. fl_save is then sized exactly to the bitmap and
     * centred, so the later snapshot of fl_save has the image's dimensions. OutOfMemoryError is an
     * Error, not an Exception, so it needs its own catch; both failures finish the activity.
     */
    private fun setBitmap(strPath: String) {
        try {
            val bitmap = BitmapResizer().resizeBitmap(strPath, mDisplayWidth, mDisplayHeight)
            val layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
            layoutParams.gravity = Gravity.CENTER
            mFlSave!!.layoutParams = layoutParams
            mBitmap = bitmap
            mImageMain!!.setImageBitmap(mBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            finish()
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute into pixels for the current display; it is 0
     * when the theme does not define it.
     */
    private val actionBarHeight: Int
        get() {
            var actionBarHeight = 0
            val tv = TypedValue()
            if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            }
            return actionBarHeight
        }


    /**
     * Turns the drawing cache on only long enough to copy it, so the bitmap holds fl_save exactly
     * as shown: the base image plus any border or overlay inside it.
     */
    private fun startFinalActivity() {
        mFlSave!!.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(mFlSave!!.drawingCache)
        mFlSave!!.isDrawingCacheEnabled = false

        // When saving finishes, the path is sent to CategoriesActivity's done action by a local
        // broadcast, not as an activity result, and this screen closes.
        mSaveBitmapTask = SaveBitmapTask(this@EffectsActivity, SaveBitmapTask.SavingFinishedListener { strPath ->
            val intent = Intent(CategoriesActivity.ACTION_NOTIFY_DONE)
            intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, strPath)
            LocalBroadcastManager.getInstance(this@EffectsActivity).sendBroadcast(intent)
            finish()
        })
        mSaveBitmapTask!!.execute(bitmap)
    }

    /**
     * Collapses every tool panel; each caller re-shows only what it needs. The overlay pictures
     * themselves stay visible.
     */
    private fun hideAll() {
        mSurfaceView!!.visibility = View.GONE
        mRvEffects!!.visibility = View.GONE
        mFlServerContent!!.visibility = View.GONE
        mLlAlpha!!.visibility = View.GONE
        mImageBlend!!.visibility = View.GONE
        mTextLine!!.visibility = View.GONE
    }

    /**
     * Shows the content grid and a non-cancelable progress dialog, then starts the load. The
     * dialog is dismissed only by loadServerContent's or the request's callbacks. Offline, only a
     * toast appears and the grid stays hidden.
     */
    private fun onAdDismissed() {
        if (isNetworkAvailable) {
            mFlServerContent!!.visibility = View.VISIBLE
            mProgressDialog!!.setMessage("loading...")
            mProgressDialog!!.show()
            loadServerContent(mRefCode)
        } else {
            Toast.makeText(this, "please enable internet", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replaces mBitmap with GPUImage's filtered output, so a later filter is applied on top of
     * this one and effects accumulate.
     */
    private fun setBitmap() {
        mBitmap = mGPUImage!!.bitmapWithFilterApplied
        mImageMain!!.setImageBitmap(mBitmap)
    }

    /**
     * Looks up the AppXML row whose refCode matches, fetching only the file and change-tag
     * columns. The row's JSON file URL is then passed to Volley. Every failure path dismisses the
     * progress dialog, unless the activity is finishing, so the screen is not left blocked.
     */
    private fun loadServerContent(refCode: Int) {
        try {
            val appXMLParseQuery = ParseQuery.getQuery<ParseObject>("AppXML")
            appXMLParseQuery.selectKeys(listOf("jsonFile", "jsonChangeTag"))
            appXMLParseQuery.whereEqualTo("refCode", refCode)
            // Fetch the first entry with the given ref code
            appXMLParseQuery.getFirstInBackground { parseObject, e ->
                if (e == null) {
                    try {
                        try {
                            // If jsonFile is missing or is not a ParseFile, the cast throws, and
                            // the catch below dismisses the dialog.
                            val parseFile = parseObject.get("jsonFile") as ParseFile
                            val strJsonUrl = parseFile.url
                            makeJsonObjectRequest(strJsonUrl)
                            Log.e("url", "" + parseFile.url)
                        } catch (e1: Exception) {
                            try {
                                if (!isFinishing) mProgressDialog!!.dismiss()
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                            }

                            e1.printStackTrace()
                        }

                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        try {
                            if (!isFinishing) mProgressDialog!!.dismiss()
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    }

                } else {
                    // Any query error, such as no row matching the code, ends the load with the
                    // dialog dismissed and an empty grid.
                    if (!isFinishing) mProgressDialog?.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                if (!isFinishing) mProgressDialog!!.dismiss()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

    }

    /**
     * The JSON holds an image URL prefix under "imageUrl" and one array per content type. Each
     * item's fields are optional. For example, a prefix "base/" with an image "a.png" gives
     * "base/a.png". contentType is read when the response arrives, so the array that is read is
     * the one for the tab selected at that moment.
     */
    private fun makeJsonObjectRequest(strJsonUrl: String?) {
        val jsonObjectRequest = JsonObjectRequest(Request.Method.GET, strJsonUrl, null, Response.Listener { response ->
            try {
                mAlServerContent = ArrayList()
                val imageDomainUrl = response.getString("imageUrl")
                val jsonArrayCategory = response.getJSONArray(contentType)
                for (i in 0 until jsonArrayCategory.length()) {
                    val afterEffectPojo = SubBannerOverlayPojo()
                    val jsonObjectCategoryItem = jsonArrayCategory.getJSONObject(i)
                    if (jsonObjectCategoryItem.has("name"))
                        afterEffectPojo.setName(jsonObjectCategoryItem.getString("name"))
                    if (jsonObjectCategoryItem.has("changeTag"))
                        afterEffectPojo.setChangeTag(jsonObjectCategoryItem.getString("changeTag"))
                    if (jsonObjectCategoryItem.has("image"))
                        afterEffectPojo.setImage(imageDomainUrl + jsonObjectCategoryItem.getString("image"))
                    if (jsonObjectCategoryItem.has("productId"))
                        afterEffectPojo.setProductId(jsonObjectCategoryItem.getString("productId"))
                    mAlServerContent!!.add(afterEffectPojo)
                }
                // Each load builds a fresh adapter and list, replacing whatever the grid showed
                // before.
                mRvServerContentAdapter = RvServerContentAdapter()
                mRvServerContentAdapter!!.setList(mAlServerContent!!)
                mRvServerContent!!.adapter = mRvServerContentAdapter

                mProgressDialog!!.dismiss()
            } catch (e: JSONException) {
                e.printStackTrace()
                mProgressDialog!!.dismiss()
            }
        }, Response.ErrorListener { error -> mProgressDialog!!.dismiss() })
        // The request goes through the application-wide Volley queue.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /**
     * False when there is no active network at all; otherwise it reports whether that network is
     * connected.
     */
    private val isNetworkAvailable: Boolean
        get() {
            val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo ?: return false
            return info.isConnected
        }

    /**
     * Grid adapter over the parsed server items; it shows thumbnails and applies a tapped item as
     * the overlay.
     */
    inner class RvServerContentAdapter : RecyclerView.Adapter<ViewHolder>() {

        var mAlServerContentList: ArrayList<SubBannerOverlayPojo>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.item_rv_server_or_local_content, parent, false)
            return ViewHolder(itemView)
        }

        fun setList(alServerContent: ArrayList<SubBannerOverlayPojo>) {
            this.mAlServerContentList = alServerContent
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Shows a spinner drawable until Picasso finishes loading the thumbnail from the
            // item's full URL.
            val imageUrl = mAlServerContentList!![position].image
            Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.progspin)
                .into(holder.mImageRvServerContent)

            // Reads the holder's position at tap time, because the bound position can be stale. A
            // negative value means the holder is no longer attached, so the tap is dropped.
            holder.mLlRvServerContent.setOnClickListener {
                if (holder.adapterPosition >= 0) {
                    Picasso.get()
                        .load(mAlServerContentList!![holder.adapterPosition].image)
                        .into(keptTarget { bitmap ->
                                if (contentType.equals("borders", true)) {
                                    mImageBorderBitmap!!.background = BitmapDrawable(resources, bitmap)
                                    mFlServerContent!!.visibility = View.GONE
                                } else {
                                    mImageBokehBitmap!!.setImageBitmap(bitmap)
                                    mFlServerContent!!.visibility = View.GONE
                                    mImageBokehBitmap!!.visibility = View.VISIBLE
                                    mImageBlend!!.visibility = View.VISIBLE
                                }
                        })
                }
            }
        }

        override fun getItemCount(): Int {
            try {
                // A list that has not been set yet counts as zero items.
                return (mAlServerContentList ?: return 0).size
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return 0
        }
    }

    /**
     * Holds one grid cell: a container that takes taps and an image that shows the thumbnail.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mLlRvServerContent: LinearLayout = itemView.findViewById(R.id.ll_rv_server_content)
        val mImageRvServerContent: ImageView = itemView.findViewById(R.id.image_rv_server_content)

        init {
            // Cells are square and a third of the display width, matching the 3-column grid. For
            // example, on a 1080 px wide screen each cell is 360 by 360.
            mLlRvServerContent.layoutParams = ViewGroup.LayoutParams(mDisplayWidth / 3, mDisplayWidth / 3)
            this.mImageRvServerContent.setPadding(10, 10, 10, 10)
        }
    }

    /**
     * Returns the previously selected tab to its idle look: no background, 0.8 scale and the
     * unfocused colour. It then highlights the new tab and animates it to 0.9 scale over 250 ms.
     * The icon is tinted with focusedColor, but the label always takes colorPrimary. Finally the
     * new pair is stored as the one to reset next time.
     */
    private fun changeClickedImageColor(ivNew: ImageView, tvNew: TextView, focusedColor: Int, unfocusedColor: Int) {
        mIvPrev.setBackgroundResource(0)
        mIvPrev.scaleX = 0.8f
        mIvPrev.scaleY = 0.8f
        mTvPrev.scaleX = 0.8f
        mTvPrev.scaleY = 0.8f
        mIvPrev.setColorFilter(unfocusedColor)
        mTvPrev.setTextColor(unfocusedColor)
        ivNew.setBackgroundResource(R.drawable.focused_bg)
        ivNew.setColorFilter(focusedColor)
        tvNew.setTextColor(resources.getColor(R.color.colorPrimary))

        ivNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        tvNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()

        mIvPrev = ivNew
        mTvPrev = tvNew
    }
}
