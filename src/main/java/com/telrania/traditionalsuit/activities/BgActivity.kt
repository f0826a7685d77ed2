/*
 * Runs a photo editing screen: a picture loaded from a file path sits over a background inside
 * mFlSave, and the user layers bitmap stickers, overlays and movable text on top. Each bottom bar
 * tap goes through onBgClick(View), which clears every tool panel with hideViews, highlights the
 * tapped item through changeClickedImageColor, then opens one panel: local backgrounds, a sticker
 * or overlay grid, or the text tools. Category lists come back through loader callbacks started in
 * onCreate and are kept in fields that adCallBack reads later. Background categories fill a
 * ViewPager of BgFragment pages. The done button renders mFlSave to a bitmap, passes it to
 * SaveBitmapTask, broadcasts the saved path and finishes.
 */
package com.telrania.traditionalsuit.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.TextSticker.BitmapStickerIcon
import com.telrania.traditionalsuit.TextSticker.DeleteIconEvent
import com.telrania.traditionalsuit.TextSticker.FlipHorizontallyEvent
import com.telrania.traditionalsuit.TextSticker.FlipVerticallyEvent
import com.telrania.traditionalsuit.TextSticker.FontProvider
import com.telrania.traditionalsuit.TextSticker.FontsAdapter
import com.telrania.traditionalsuit.TextSticker.Sticker
import com.telrania.traditionalsuit.TextSticker.StickerView
import com.telrania.traditionalsuit.TextSticker.TextSticker
import com.telrania.traditionalsuit.TextSticker.ZoomIconEvent
import com.telrania.traditionalsuit.Utils.MultiTouchListener
import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask
import com.telrania.traditionalsuit.fragments.BgFragment
import com.telrania.traditionalsuit.fromserver.LoadStickersCategory
import com.telrania.traditionalsuit.fromserver.LoadStickersSubCategory
import com.telrania.traditionalsuit.json.fetching.GetJsonObject
import com.telrania.traditionalsuit.json.parsing.ParseNewBgCategory
import com.telrania.traditionalsuit.json.pojo.BgCategoryPojo
import com.telrania.traditionalsuit.json.pojo.StickersCategoryPojo
import com.telrania.traditionalsuit.json.pojo.SubBannerOverlayPojo
import com.telrania.traditionalsuit.presenter.IBgClickListener
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso

import java.util.Arrays

import kotlin.properties.Delegates

import org.json.JSONObject

/**
 * Besides the tool panels, this activity implements IBgClickListener: onBgClick(String) takes a
 * background image URL, closes the background category panel and loads the URL into
 * mImageBackground.
 */
class BgActivity : AppCompatActivity(),IBgClickListener {
    /**
     * The three integers are ref codes passed to the category loaders, and the two type strings
     * are the values mType can take, compared case-insensitively in RvStickersAdapter.
     */
    companion object {
        private const val REFERENCE_CODE_OVERLAYS_CATEGORY = 270
        private const val REFERENCE_CODE_STICKERS_CATEGORY = 201
        private const val REFERENCE_CODE_BG_CATEGORY=1195
        private const val TYPE_STICKERS = "stickers"
        private const val TYPE_OVERLAYS = "overlays"
        /**
         * Public constant key strings, so other classes can refer to the same keys without copying
         * the text.
         */
        const val BG_REF_CODE="com.android.bundle.BG_REF_CODE"
        const val BG_IMAGE_WIDTH="com.android.bundle.BG_IMAGE_WIDTH"
    }
    private lateinit var mProgressDialog: ProgressDialog
    /**
     * Both colors are read from resources in onCreate. mSelectedColor tints every seek bar and the
     * tab indicator; mUnSelectedColor is the plain tab text color and the sticker row text color.
     */
    private var mUnSelectedColor = 0
    private var mSelectedColor = 0
    private lateinit var mFlStickersOrOverlays: FrameLayout
    private lateinit var mFlStickers: FrameLayout
    private lateinit var mRvStickers: RecyclerView
    private lateinit var mRvText: RecyclerView
    private lateinit var mTextStickers: TextView
    private lateinit var mTextText: TextView
    private lateinit var mTextOverlays: TextView
    private lateinit var mTextBg: TextView
    private lateinit var mImageStickers: ImageView
    private lateinit var mImageText: ImageView
    private lateinit var mImageOverlays: ImageView
    private lateinit var mImageBg: ImageView
    /**
     * Both stay null until their loader callback runs, and adCallBack only opens the grid when the
     * matching list is non-null and non-empty.
     */
    private var mListStickersCategory: List<StickersCategoryPojo>? = null
    private var mListOverlaysCategory: List<StickersCategoryPojo>? = null
    private lateinit var mEditedText: String
    /**
     * Delegates.notNull throws IllegalStateException if a value is read before it is set, so
     * setBitmap and the adapters' size math must run only after onCreate assigns these.
     */
    private var mDisplayHeight by Delegates.notNull<Int>()
    private var mDisplayWidth by Delegates.notNull<Int>()
    private var mAspectRatio by Delegates.notNull<Float>()
    private lateinit var mLlAdContainer: LinearLayout
    private lateinit var mAdView: AdView
    private lateinit var mFlSave: FrameLayout
    private lateinit var mImageBackground: ImageView
    private lateinit var mTextLine: TextView
    private lateinit var mIvPrev: ImageView
    private lateinit var mTvPrev: TextView
    private lateinit var mLlBackground: LinearLayout
    /**
     * The order of these drawables fixes what each adapter position means in RvTextAdapter's click
     * handler, so reordering them means changing the when branches too.
     */
    private lateinit var mArrTextBtn: IntArray
    /**
     * Set to 1 for stickers, 2 for overlays or 3 for the online background panel just before
     * adCallBack, which branches on it.
     */
    private var adType by Delegates.notNull<Int>()
    private lateinit var mRvBgLocal: RecyclerView
    private lateinit var mStickerView: StickerView
    /**
     * A template TextSticker built in onCreate. Style edits go to mStickerView.currentSticker, not
     * to this field.
     */
    private lateinit var mSticker: TextSticker
    private var mCurrentText: String? = null
    private lateinit var mFontProvider: FontProvider
    /**
     * Null until done is pressed; onDestroy cancels the task if it is still running.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null
    private lateinit var mLlSbAlpha: LinearLayout
    private lateinit var mLlSize: LinearLayout
    private lateinit var mLlShadow: LinearLayout
    private lateinit var mLlOpacity: LinearLayout
    /**
     * Starts empty, so FragmentAdapter reports zero pages until parseJson replaces the list.
     */
    private var mListBgCategory: List<BgCategoryPojo> = listOf()
    /**
     * Decides the loading message, the row text color and the type passed to
     * LoadStickersSubCategory, so it must be set before the grid adapter is built.
     */
    private var mType: String = TYPE_OVERLAYS
    /**
     * Id of the last tapped sticker or overlay category, taken from item.id before the subcategory
     * load.
     */
    private var mRefCode: Int = 0
    lateinit var mFragmentPagerAdapter: FragmentPagerAdapter
    private lateinit var mViewPager: ViewPager
    /**
     * Views are bound, sizes are computed and listeners are attached in a fixed order; the size
     * fields must be set before setBitmap and before any adapter binds a row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bg)
        mArrTextBtn = intArrayOf(
            R.drawable.icon_text_add,
            R.drawable.icon_text_bold,
            R.drawable.icon_text_italic,
            R.drawable.icon_text_underline,
            R.drawable.icon_text_font,
            R.drawable.icon_text_color,
            R.drawable.icon_text_size,
            R.drawable.icon_text_shadow,
            R.drawable.icon_text_opacity)
        // colorPrimary marks the selected state and black the unselected state throughout the
        // screen.
        mSelectedColor = ContextCompat.getColor(this, R.color.colorPrimary)
        mUnSelectedColor = ContextCompat.getColor(this, R.color.black)
        mIvPrev = ImageView(this)
        mTvPrev = TextView(this)
        val displayMetrics = DisplayMetrics()
        // The usable height leaves out the action bar and a 50dp strip. For example, with a 1920
        // px screen, a 112 px action bar and density 2.0, the height is 1920 - 112 - 100 = 1708
        // px.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mDisplayWidth = displayMetrics.widthPixels
        mDisplayHeight = displayMetrics.heightPixels - actionBarHeight - convertDpToPx(50).toInt()
        mImageBg = findViewById(R.id.image_bg)
        mImageStickers = findViewById(R.id.image_stickers)
        mImageOverlays = findViewById(R.id.image_overlays)
        mImageText = findViewById(R.id.image_text)
        mTextBg = findViewById(R.id.text_bg)
        mTextStickers = findViewById(R.id.text_stickers)
        mTextOverlays = findViewById(R.id.text_overlays)
        mTextText = findViewById(R.id.text_text)
        mTextLine = findViewById(R.id.text_line)
        // Thumbnails are scaled so that a 612 by 850 image ends up 70dp tall. At density 2.0, 70dp
        // is 140 px, so the ratio is about 6.07 and a thumbnail is about 100 by 140 px.
        mAspectRatio = 850f / convertDpToPx(70)
        mLlAdContainer = findViewById(R.id.ll_banner_ad)
        // The banner container is hidden when there is no connection at creation time; it is not
        // shown again later in this file.
        if (!isNetworkAvailable) {
            mLlAdContainer.visibility = View.GONE
        }
        mFlSave = findViewById(R.id.fl_save)
        mImageBackground = findViewById(R.id.image_background)
        val imageMain: ImageView = findViewById(R.id.image_main)
        // Must come after mFlSave, mImageBackground and both display sizes are assigned, because
        // setBitmap reads all four.
        setBitmap()
        mLlSbAlpha = findViewById(R.id.ll_sb_alpha)
        val sbAlpha: SeekBar = findViewById(R.id.sb_alpha)
        // SRC_ATOP tints the track and the thumb with the primary color while keeping their
        // shapes.
        sbAlpha.progressDrawable.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        sbAlpha.thumb.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        sbAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // The progress goes straight to imageAlpha, where 0 is fully transparent and 255
                // is opaque.
                imageMain.imageAlpha = i
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        // This back arrow closes the alpha slider and its divider line without touching the other
        // panels.
        findViewById<View>(R.id.image_sb_back).setOnClickListener {
            mTextLine.visibility = View.GONE
            mLlSbAlpha.visibility = View.GONE
        }
        // With no path extra the main image keeps whatever the layout gives it; decodeFile reads
        // the whole file at full size.
        val imagePath = intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)
        if (imagePath != null) {
            imageMain.setImageBitmap(BitmapFactory.decodeFile(imagePath))
        }
        // The lambda given to MultiTouchListener closes every other panel and opens the alpha
        // slider for the main picture.
        imageMain.setOnTouchListener(MultiTouchListener {
            hideViews()
            mLlSbAlpha.visibility = View.VISIBLE
            mTextLine.visibility = View.VISIBLE
        })
        mFlStickers = findViewById(R.id.fl_stickers)
        mRvBgLocal = findViewById(R.id.rv_bg_local)
        // Local backgrounds scroll in one horizontal row, while sticker and overlay categories use
        // a three-column grid.
        mRvBgLocal.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mRvBgLocal.adapter = RvBgLocalAdapter()
        mRvStickers = findViewById(R.id.rv_stickers)
        mRvStickers.layoutManager = GridLayoutManager(this, 3)
        mFlStickersOrOverlays = findViewById(R.id.fl_stickers_or_overlays)
        findViewById<View>(R.id.image_hide).setOnClickListener {
            mFlStickersOrOverlays.visibility = View.GONE
        }
        // All three network requests start here so their results are already stored when the user
        // opens a panel. The sticker and overlay lists land in fields; the background list builds
        // the pager.
        loadStickersCategory()
        loadOverlaysCategory()
        getJsonObject()
        // Not cancelable, so the user cannot dismiss it while a subcategory loads.
        // loadStickersSubCategory's callback dismisses it.
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)
        mLlBackground = findViewById(R.id.ll_background)
        mViewPager=findViewById(R.id.viewpager)
        val tabLayout: TabLayout = findViewById(R.id.tab_bg_category)
        // Tabs take their titles from FragmentAdapter.getPageTitle after parseJson sets the pager
        // adapter.
        tabLayout.setupWithViewPager(mViewPager)
        tabLayout.setSelectedTabIndicatorColor(mSelectedColor)
        tabLayout.isTabIndicatorFullWidth = true
        tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        tabLayout.setTabTextColors(mUnSelectedColor, mSelectedColor)

        mRvText = findViewById(R.id.rv_text)
        mRvText.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mRvText.adapter = RvTextAdapter()
        mStickerView = findViewById(R.id.sv_main)
        mLlShadow = findViewById(R.id.ll_shadow)
        mLlOpacity = findViewById(R.id.ll_opacity)
        mLlSize = findViewById(R.id.ll_size)
        val sbSize: SeekBar = findViewById(R.id.sb_size)
        sbSize.progressDrawable.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        sbSize.thumb.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        sbSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Progress is offset by 100 before setTextsize, so progress 0 gives 100 and
                // progress 50 gives 150.
                if (mStickerView.currentSticker is TextSticker) {
                    (mStickerView?.currentSticker as TextSticker).setTextsize(i + 100)
                    mStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        val sbShadow: SeekBar = findViewById(R.id.sb_shadow)
        sbShadow.progressDrawable.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        sbShadow.thumb.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        sbShadow.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Integer division by 8 reduces the shadow in steps: progress 0 to 7 gives 0, and
                // progress 40 gives 5.
                if (mStickerView.currentSticker is TextSticker) {
                    (mStickerView?.currentSticker as TextSticker).setShadow((i / 8))
                    mStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        val sbOpacity: SeekBar = findViewById(R.id.sb_opacity)
        sbOpacity.progressDrawable.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        sbOpacity.thumb.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        // Set before the listener is attached, so this starting value changes no sticker.
        sbOpacity.progress = 255
        sbOpacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                if (mStickerView.currentSticker is TextSticker) {
                    (mStickerView?.currentSticker as TextSticker).setAlpha((i / 1.2).toInt())
                    mStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Each OK button closes its own slider panel and brings back the text tool row that
        // RvTextAdapter hid.
        findViewById<View>(R.id.button_size_ok).setOnClickListener {
            mLlSize.visibility = View.GONE
            mRvText.visibility = View.VISIBLE
        }
        findViewById<View>(R.id.button_shadow_ok).setOnClickListener {
            mLlShadow.visibility = View.GONE
            mRvText.visibility = View.VISIBLE
        }
        findViewById<View>(R.id.button_opacity_ok).setOnClickListener {
            mLlOpacity.visibility = View.GONE
            mRvText.visibility = View.VISIBLE
        }
        // Each icon gets an integer that BitmapStickerIcon takes as its second argument and an
        // event object for taps on that icon; the four are installed on mStickerView together.
        val deleteIcon = BitmapStickerIcon(ContextCompat.getDrawable(this,
            R.drawable.icon_sticker_delete),
            1)
        deleteIcon.iconEvent = DeleteIconEvent()
        val resizeIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize),
            3)
        resizeIcon.iconEvent = ZoomIconEvent()
        val flipIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_flip_horizontal),
            0)
        flipIcon.iconEvent = FlipHorizontallyEvent()
        val verticalFlipIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical),
            2)
        verticalFlipIcon.iconEvent = FlipVerticallyEvent()
        mStickerView.icons = Arrays.asList(deleteIcon, resizeIcon, flipIcon, verticalFlipIcon)
        // Left unlocked so stickers can be edited; the done handler locks it before the capture.
        mStickerView.isLocked = false
        mStickerView.setConstrained(true)
        // The template gets a transparent backing drawable, default text, black color and centered
        // alignment, and resizeText runs after the text and style are set.
        mSticker = TextSticker(this)
        mFontProvider = FontProvider(resources)
        ContextCompat.getDrawable(this,
            R.drawable.sticker_transparent_background)?.let { mSticker.setDrawable(it) }
        mSticker.setText("Hello, world!")
        mSticker.setTextColor(Color.BLACK)
        mSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mSticker.resizeText()
        // Only two callbacks do any work: a tap outside a sticker redraws when a text sticker is
        // current, and a double tap opens the edit dialog.
        mStickerView.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {}
            override fun onStickerClicked(sticker: Sticker) {}
            override fun onStickerDeleted(sticker: Sticker) {}
            override fun onStickerDragFinished(sticker: Sticker) {}
            override fun onStickerTouchedDown(sticker: Sticker) {}

            override fun onStickerZoomFinished(sticker: Sticker) {}
            override fun onStickerFlipped(sticker: Sticker) {}
            override fun onStickerNotClicked() {
                if (mStickerView.currentSticker is TextSticker) {
                    mStickerView.invalidate()
                }
            }
            // Opens a non-cancelable dialog prefilled with the current sticker's text. "Update
            // Text" writes the new text to the current sticker, resizes it and redraws.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (mStickerView?.currentSticker is TextSticker) {
                    val li =
                        LayoutInflater.from(this@BgActivity)
                    val dialogView: View = li.inflate(R.layout.dialog_edit_on_double_tap, null)
                    val alertDialogBuilder = AlertDialog.Builder(this@BgActivity)
                    alertDialogBuilder.setView(dialogView)
                    val editText = dialogView
                        .findViewById<View>(R.id.dialogEditText) as EditText
                    // The current text is kept in mCurrentText to prefill the dialog.
                    mCurrentText = (mStickerView?.currentSticker as TextSticker).text
                    editText.setText(mCurrentText)
                    editText.requestFocus()
                    // The template field is replaced with a fresh TextSticker on every update; the
                    // edited text is applied to currentSticker.
                    alertDialogBuilder.setCancelable(false).setPositiveButton("Update Text") {
                        dialog, id ->
                        mSticker = TextSticker(this@BgActivity)
                        mEditedText = editText.text.toString()
                        // Empty input leaves the sticker's text unchanged instead of clearing it.
                        if (mEditedText.length > 0) {
                            (mStickerView?.currentSticker as TextSticker?)?.text =
                                "" + mEditedText
                            (mStickerView?.currentSticker as TextSticker?)?.resizeText()
                            mStickerView.invalidate()
                            System.out.println("height of mSticker " + mSticker.height.toFloat())
                        }
                    }.setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }
                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.show()
                }
            }
        })
        // Bitmap sticker borders are turned off and the text sticker view is locked first, so no
        // borders or handles show up in the captured image.
        findViewById<View>(R.id.image_done).setOnClickListener {
            val count = mFlStickers.childCount
            for (i in 0 until count) {
                val stickerView = mFlStickers.getChildAt(i) as com.telrania.traditionalsuit.stickers.StickerView
                stickerView.drawBorders(false)
            }
            mStickerView.setLocked(true)
            // The drawing cache is enabled only around the capture, and createBitmap is called on
            // it before the next line turns the cache off again.
            mFlSave.isDrawingCacheEnabled = true
            // SaveBitmapTask hands back a path string, which is broadcast under EXTRA_IMAGE_PATH
            // with ACTION_NOTIFY_DONE before the activity finishes.
            mSaveBitmapTask = SaveBitmapTask(this@BgActivity) {
                val intent = Intent(CategoriesActivity.ACTION_NOTIFY_DONE)
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, it)
                LocalBroadcastManager.getInstance(this@BgActivity).sendBroadcast(intent)
                finish()
            }
            // When the drawing cache is null the let call yields null, and null is what execute
            // receives.
            mSaveBitmapTask?.execute(mFlSave.drawingCache?.let { Bitmap.createBitmap(it) })
            mFlSave.isDrawingCacheEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Cancels a save still in progress and detaches all three adapters, so their inner-class rows
     * stop pointing at this activity.
     */
    override fun onDestroy() {
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask!!.cancel(true)
            }
        }
        mRvText.adapter = null
        mRvStickers.adapter = null
        mRvBgLocal.adapter=null
        super.onDestroy()
    }

    /**
     * The first back press closes an open background category panel. Only when that panel is
     * hidden does back show the exit confirmation.
     */
    override fun onBackPressed() {
        if (mLlBackground.visibility == View.VISIBLE) {
            mLlBackground.visibility = View.GONE
        } else {
            val builder: AlertDialog.Builder
            builder = AlertDialog.Builder(this)
            builder.setTitle("Exit!")
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit") { dialog, id ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition() else finish()
                }
                .setNegativeButton("Cancel") { dialog, id ->
                    dialog.cancel()
                }

            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Picasso shows the progspin placeholder until the remote image arrives, then swaps it into
     * the background view.
     */
    override fun onBgClick(url: String) {
        mLlBackground.visibility = View.GONE
        Picasso.get().load(url).placeholder(R.drawable.progspin).into(mImageBackground)
    }
    /**
     * Dispatches on the tapped view's id. Each branch first clears all panels through hideViews,
     * then highlights its own icon and label.
     */
    fun onBgClick(view: View) {
        hideViews()
        when (view.id) {
            R.id.ll_bg -> {
                // In every branch the icon is tinted white when selected, and black is the color
                // the previously selected pair falls back to.
                changeClickedImageColor(mImageBg,
                    mTextBg,
                    resources.getColor(R.color.white),
                    resources.getColor(R.color.black))
                mRvBgLocal.visibility = View.VISIBLE
                mTextLine.visibility = View.VISIBLE
            }
            R.id.ll_overlays -> {
                changeClickedImageColor(mImageOverlays,
                    mTextOverlays,
                    resources.getColor(R.color.white),
                    resources.getColor(R.color.black))
                // mType is set before adCallBack because the adapter built there reads it for row
                // text color, the loading message and the subcategory request.
                mType = TYPE_OVERLAYS
                mFlStickersOrOverlays.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.colorOverlaysBackground))
                adType = 2
                adCallBack()
            }
            R.id.ll_stickers -> {
                changeClickedImageColor(mImageStickers,
                    mTextStickers,
                    resources.getColor(R.color.white),
                    resources.getColor(R.color.black))
                mType = TYPE_STICKERS
                mFlStickersOrOverlays.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.colorStickersBackground))
                adType = 1
                adCallBack()
            }
            R.id.ll_text -> {
                changeClickedImageColor(mImageText,
                    mTextText,
                    resources.getColor(R.color.white),
                    resources.getColor(R.color.black))
                mRvText.visibility = View.VISIBLE
                mTextLine.visibility = View.VISIBLE
            }
            else -> {

            }
        }
    }

    //checking internet connection
    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager =
                this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // False when there is no active network or when the active one reports it is not
            // connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    /**
     * Converts density-independent pixels using the current display metrics; for example 50dp at
     * density 2.0 gives 100 px.
     */
    private fun convertDpToPx(dp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            resources.displayMetrics)
    }

    /**
     * Adds mAdView to the banner container and then requests an ad for it.
     */
    private fun showAdMobBannerAd() {
        mLlAdContainer.addView(mAdView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    /**
     * The background drawable is resized against the available width and height, and the result's
     * exact size becomes mFlSave's size, centered. The saved capture therefore has the background
     * bitmap's dimensions.
     */
    private fun setBitmap() {
        val bitmapResizer = BitmapResizer()
        val bitmap = bitmapResizer.resizeBitmap(resources,
            R.drawable.image_background17,
            mDisplayWidth,
            mDisplayHeight)
        val layoutParams =
            FrameLayout.LayoutParams(bitmap.width, bitmap.height)
        layoutParams.gravity = Gravity.CENTER
        mFlSave.layoutParams = layoutParams
        mImageBackground.setImageBitmap(bitmap)
    }

    private val actionBarHeight: Int
        private get() {
            val tv = TypedValue()
            // Resolves the theme's actionBarSize to pixels, or returns 0 when the theme does not
            // define it.
            return if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            } else 0
        }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * mTextLine is made INVISIBLE rather than GONE, so it keeps its layout space while the other
     * panels collapse.
     */
    private fun hideViews() {
        mRvBgLocal.visibility = View.GONE
        mFlStickersOrOverlays.visibility = View.GONE
        mTextLine.visibility = View.INVISIBLE
        mRvText.visibility = View.GONE
        mLlSize.visibility = View.GONE
        mLlShadow.visibility = View.GONE
        mLlOpacity.visibility = View.GONE
        mLlSbAlpha.visibility = View.GONE
    }

    private fun loadStickersCategory() {
        // The callback stores the categories; the grid only shows them later, when adCallBack runs
        // for adType 1.
        LoadStickersCategory({ categories ->
            Log.e("Size", "" + categories.size)
            mListStickersCategory = categories
        }, REFERENCE_CODE_STICKERS_CATEGORY)
    }

    /**
     * A new adapter is built on every call because GenericAdapter fixes its list at construction.
     */
    private fun setRvStickersAdapter(list: List<StickersCategoryPojo>) {
        mRvStickers.adapter = RvStickersAdapter(list)
        mFlStickersOrOverlays.visibility = View.VISIBLE
    }

    private fun loadOverlaysCategory() {
        // Same loader as stickers but with the overlays ref code, so the result goes into the
        // overlays field.
        LoadStickersCategory({ categories ->
            Log.e("Size", "" + categories.size)
            mListOverlaysCategory = categories
        }, REFERENCE_CODE_OVERLAYS_CATEGORY)
    }

    /**
     * The progress dialog shown in the category click is dismissed here, and the grid's adapter is
     * swapped for one over the returned items. mType is passed along so the loader knows which
     * kind to fetch.
     */
    private fun loadStickersSubCategory(refCode: Int) {
        LoadStickersSubCategory({ items ->
            mProgressDialog.dismiss()
            Log.e("size", "" + items.size)
            val rvAdapter = RvStickersAdapter(items)
            mRvStickers.adapter = rvAdapter
        }, refCode, mType)
    }

    /**
     * Every existing bitmap sticker loses its border before the new one is added, so only the
     * newest sticker shows a border. The loops cast each child, so mFlStickers must hold only
     * these sticker views.
     */
    fun addSticker(bitmap: Bitmap?) {
        val stickerView = com.telrania.traditionalsuit.stickers.StickerView(this)
        stickerView.setBitmap(bitmap)
        stickerView.setOperationListener(object : com.telrania.traditionalsuit.stickers.StickerView.OperationListener {
            override fun onDeleteClick(stickerView: com.telrania.traditionalsuit.stickers.StickerView) {
                this@BgActivity.onStickerDeleteClick(stickerView)
            }

            override fun onEdit(stickerView: com.telrania.traditionalsuit.stickers.StickerView) {
                onStickerTouch(stickerView)
            }

            override fun onTop(stickerView: com.telrania.traditionalsuit.stickers.StickerView) {}
        })
        val count = mFlStickers.childCount
        for (i in 0 until count) {
            val childView = mFlStickers.getChildAt(i) as com.telrania.traditionalsuit.stickers.StickerView
            childView.drawBorders(false)
        }
        mFlStickers.addView(stickerView)
    }

    /**
     * After removal, the last child is the most recently added sticker still present, and it gets
     * the border. With three stickers, deleting the middle one highlights the third.
     */
    private fun onStickerDeleteClick(stickerView: com.telrania.traditionalsuit.stickers.StickerView) {
        mFlStickers.removeView(stickerView)
        if (mFlStickers.childCount > 0) {
            val stickerView1 =
                mFlStickers.getChildAt(mFlStickers.childCount - 1) as com.telrania.traditionalsuit.stickers.StickerView
            stickerView1.drawBorders(true)
        }
    }

    /**
     * Turns off every border and then turns on the touched sticker's, so at most one sticker is
     * highlighted.
     */
    private fun onStickerTouch(stickerView: com.telrania.traditionalsuit.stickers.StickerView) {
        val count = mFlStickers.childCount
        for (i in 0 until count) {
            val childView = mFlStickers.getChildAt(i) as com.telrania.traditionalsuit.stickers.StickerView
            childView.drawBorders(false)
        }
        stickerView.drawBorders(true)
    }

    /**
     * On success the JSON goes to parseJson with its ref code. On error the failure is only
     * logged, and the pager stays empty.
     */
    private fun getJsonObject() {
        GetJsonObject(REFERENCE_CODE_BG_CATEGORY, object : GetJsonObject.OnJsonResponseListener {
            override fun onFetched(jsonObject: JSONObject, refCode: Int) {
                parseJson(jsonObject, refCode)
                Log.e("loaded", "" + refCode)
            }

            override fun onError(msg: String) {
                Log.e("failed",
                    REFERENCE_CODE_BG_CATEGORY.toString())
            }
        })
    }
    /**
     * A new FragmentAdapter is built over the parsed list and set on the pager. A parse failure
     * does nothing, leaving zero pages.
     */
    private fun parseJson(jsonObject: JSONObject, refCode: Int) {
        ParseNewBgCategory(jsonObject, object : ParseNewBgCategory.OnJsonParsingListener {
            override fun onFinished(list: List<BgCategoryPojo>) {
                Log.e("loaded", "" + refCode)
                mListBgCategory = list
                mFragmentPagerAdapter=FragmentAdapter(supportFragmentManager)
                mViewPager.adapter=mFragmentPagerAdapter
                mFragmentPagerAdapter.notifyDataSetChanged()
            }
            override fun onFailed(msg: String) {

            }
        })
    }


    /**
     * Resets the previously highlighted icon and label to 0.8 scale and the defocused color, then
     * highlights the new pair and animates it to 0.9. mIvPrev and mTvPrev start as detached views
     * created in onCreate, so the first call has something to reset without a null check. The
     * label always takes colorPrimary; focusedColor only tints the icon.
     */
    private fun changeClickedImageColor(ivNew: ImageView,
                                        tvNew: TextView,
                                        focusedColor: Int,
                                        unfocusedColor: Int) {
        mIvPrev.setBackgroundResource(0)
        mIvPrev.scaleX = 0.8f
        mIvPrev.scaleY = 0.8f
        mTvPrev.scaleX = 0.8f
        mTvPrev.scaleY = 0.8f
        mIvPrev.setColorFilter(unfocusedColor)
        mTvPrev.setTextColor(unfocusedColor)
        // The new icon gets the focused_bg backing, which the next call removes with
        // setBackgroundResource(0).
        ivNew.setBackgroundResource(R.drawable.focused_bg)
        ivNew.setColorFilter(focusedColor)
        tvNew.setTextColor(resources.getColor(R.color.colorPrimary))

        //applying scaling
        ivNew.animate().setDuration(250).scaleX(0.9f).scaleY(0.9f).start()
        tvNew.animate().setDuration(250).scaleX(0.9f).scaleY(0.9f).start()
        //assigning clicked as prev
        mIvPrev = ivNew
        mTvPrev = tvNew
    }

    //ad callback for stickers, overlays and backgrounds
    private fun adCallBack() {
        // adType 1 and 2 open the grid with the stored sticker or overlay categories when online.
        // A null or empty list opens nothing and shows no message. 3 opens the online background
        // panel.
        when (adType) {
            1 -> if (isNetworkAvailable) {
                if (mListStickersCategory != null) {
                    if (!mListStickersCategory!!.isEmpty()) {
                        setRvStickersAdapter(mListStickersCategory!!)
                    }
                }
            } else {
                showToast("please enable internet for stickers...")
            }
            2 -> if (isNetworkAvailable) {
                if (mListOverlaysCategory != null) {
                    if (!mListOverlaysCategory!!.isEmpty()) {
                        setRvStickersAdapter(mListOverlaysCategory!!)
                    }
                }
            } else {
                showToast("please enable internet for overlays...")
            }
            3 -> mLlBackground.visibility = View.VISIBLE
            else -> println("Fallback")
        }
    }
    /**
     * One BgFragment page per background category, in list order, titled with the category name.
     */
    inner class FragmentAdapter(fm:FragmentManager):FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // refCode is converted to Int, so a value such as "12" becomes 12. Each page also gets
            // the display width.
            val refCode=mListBgCategory[position].refCode.toInt()
            return BgFragment.newInstance(refCode,mDisplayWidth)
        }

        override fun getCount(): Int {
            return mListBgCategory.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mListBgCategory[position].name
        }
    }


    /**
     * A fixed list of bundled drawables. Position 0 opens the online background categories,
     * position 1 sets a plain white background, and every later position uses its drawable as the
     * background.
     */
    private inner class RvBgLocalAdapter : RecyclerView.Adapter<RvBgLocalAdapter.ViewHolder>() {
        private val mArrBackgrounds = intArrayOf(
            R.drawable.image_more,
            R.drawable.image_none,
            R.drawable.image_background17,
            R.drawable.image_background18,
            R.drawable.image_background12,
            R.drawable.image_background13,
            R.drawable.image_background16,
            R.drawable.image_background02,
            R.drawable.image_background03,
            R.drawable.image_background07,
            R.drawable.image_background08
        )

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            // The row view is a bare ImageView; ViewHolder sizes it, so no layout file is
            // inflated.
            return ViewHolder(ImageView(this@BgActivity))
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            // Picasso resizes with the same aspect ratio math as the holder's layout params, so
            // the decoded image matches the cell's size.
            Picasso.get().load(mArrBackgrounds[i]).placeholder(R.drawable.progspin).resize(
                (612 / mAspectRatio).toInt(),
                (850 / mAspectRatio).toInt()
            ).into(viewHolder.mImageRvBgLocal)
            viewHolder.mImageRvBgLocal.setOnClickListener {
                // adapterPosition is read when the click happens instead of capturing i. It is -1
                // (NO_POSITION) while the row is being laid out again, and such clicks are
                // ignored.
                if (viewHolder.adapterPosition >= 0) {
                    if (viewHolder.adapterPosition == 0) {
                        if (isNetworkAvailable) {
                            adType = 3
                            adCallBack()
                        } else {
                            showToast("please enable internet for backgrounds...")
                        }
                    } else if (viewHolder.adapterPosition == 1) {
                        mImageBackground.setImageResource(R.color.white)
                    } else {
                        mImageBackground.setImageResource(mArrBackgrounds[viewHolder.adapterPosition])
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return mArrBackgrounds.size
        }

        internal inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val mImageRvBgLocal: ImageView

            init {
                mImageRvBgLocal = itemView as ImageView
                // With the ratio near 6.07 from the density 2.0 example, cells are about 100 by
                // 140 px, and the 5 px padding applies on every side.
                mImageRvBgLocal.layoutParams = ViewGroup.LayoutParams(
                    (612 / mAspectRatio).toInt(),
                    (850 / mAspectRatio).toInt()
                )
                mImageRvBgLocal.setPadding(5, 5, 5, 5)
            }
        }
    }

    /**
     * Holds one list fixed at construction, asks subclasses to create holders and bind each item,
     * and reports the list size as the item count.
     */
    private abstract inner class GenericAdapter<E>(private val mItems: List<E>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            i: Int
        ): RecyclerView.ViewHolder {
            return setViewHolder(viewGroup)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            onBindData(viewHolder, mItems[i])
        }

        override fun getItemCount(): Int {
            return mItems.size
        }

        protected abstract fun setViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder
        protected abstract fun onBindData(
            viewHolder: RecyclerView.ViewHolder,
            item: E
        )
    }

    /**
     * Serves both the category grid and the item grid: the item's runtime type decides whether a
     * tap loads a subcategory or places a sticker.
     */
    private inner class RvStickersAdapter<E>(items: List<E>) :
        GenericAdapter<E>(items) {
        override fun setViewHolder(viewGroup: ViewGroup): ViewHolder {
            val view = layoutInflater.inflate(
                R.layout.item_rv_stickers,
                viewGroup,
                false)
            return ViewHolder(view)
        }

        override fun onBindData(viewHolder: RecyclerView.ViewHolder, item: E) {
            // The cast holds because setViewHolder in this class always returns this ViewHolder.
            val holder = viewHolder as RvStickersAdapter<*>.ViewHolder
            if (item is StickersCategoryPojo) {
                Picasso.get().load(item.image).placeholder(R.drawable.progspin)
                    .into(holder.mImageRvStickers)
                holder.mTextRvStickers.text = item.name
                holder.mLlRvStickers.setOnClickListener {
                    // The category id becomes mRefCode before the network check, so it is updated
                    // even when offline.
                    mRefCode = item.id!!.toInt()
                    if (isNetworkAvailable) {
                        // TYPE_OVERLAYS is compared ignoring case, so any other mType value gets
                        // the stickers message.
                        mProgressDialog.setMessage(if (mType.equals(TYPE_OVERLAYS,
                                true)
                        ) "loading overlays..." else "loading stickers")
                        mProgressDialog.show()
                        loadStickersSubCategory(mRefCode)
                    } else {
                        showToast("Please enable internet...")
                    }
                }
            } else if (item is SubBannerOverlayPojo) {
                Picasso.get().load(item.image).placeholder(R.drawable.progspin)
                    .into(holder.mImageRvStickers)
                holder.mLlRvStickers.setOnClickListener {
                    // The full image is fetched again without a placeholder. The resulting bitmap
                    // goes to addSticker, and then the grid panel closes.
                    Picasso.get().load(item.image).into(keptTarget { bitmap ->
                        addSticker(bitmap)
                        mFlStickersOrOverlays.visibility = View.GONE
                    })
                }
            }
        }

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val mImageRvStickers: ImageView
            val mTextRvStickers: TextView
            val mLlRvStickers: LinearLayout

            init {
                mTextRvStickers = itemView.findViewById(R.id.text_rv_stickers)
                mLlRvStickers = itemView.findViewById(R.id.ll_rv_stickers)
                mImageRvStickers = itemView.findViewById(R.id.image_rv_stickers)
                // The text color is chosen when a holder is created, from mType at that moment:
                // white for overlays, mUnSelectedColor otherwise.
                mTextRvStickers.setTextColor(if (mType.equals(TYPE_OVERLAYS,
                        true)
                ) ContextCompat.getColor(this@BgActivity,
                    R.color.white) else mUnSelectedColor)
            }
        }
    }

    /**
     * One button per drawable in mArrTextBtn. Position 0 adds a new text sticker; positions 1 to 8
     * act on mStickerView.currentSticker and show "please add text" when it is not a TextSticker.
     */
    inner class RvTextAdapter : RecyclerView.Adapter<RvTextAdapter.ViewHolder>() {
        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            i: Int
        ): RvTextAdapter.ViewHolder {
            val view = layoutInflater.inflate(
                R.layout.item_rv_text,
                viewGroup,
                false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RvTextAdapter.ViewHolder, i: Int) {
            Picasso.get().load(mArrTextBtn[i]).placeholder(R.drawable.progspin)
                .into(viewHolder.mImageRvText)
            viewHolder.mImageRvText.setOnClickListener {
                // Like the background list, this branches on adapterPosition at click time, so the
                // index of each button in mArrTextBtn decides which action it runs.
                when (viewHolder.adapterPosition) {
                    0 -> {
                        // Each tap adds a separate sticker, built the same way as the template in
                        // onCreate but with the color left unset.
                        val textSticker = TextSticker(this@BgActivity)
                        textSticker.setText("Hello, world!")
                        ContextCompat.getDrawable(this@BgActivity,
                            R.drawable.sticker_transparent_background)?.let { textSticker.setDrawable(it) }
                        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                        textSticker.resizeText()
                        mStickerView.addSticker(textSticker)
                        Toast.makeText(this@BgActivity,
                            "Double tap text to edit text",
                            Toast.LENGTH_LONG).show()
                    }
                    // Index 1 is icon_text_bold and calls setBold(true). No branch turns bold back
                    // off.
                    1 -> {
                        if (mStickerView.currentSticker is TextSticker) {
                            (mStickerView?.currentSticker as TextSticker).setBold(true)
                            mStickerView.invalidate()
                        } else {
                            Toast.makeText(this@BgActivity,
                                "please add text ",
                                Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Index 2 is icon_text_italic and passes -0.25f to setStyle.
                    2 -> {
                        if (mStickerView.currentSticker is TextSticker) {
                            (mStickerView?.currentSticker as TextSticker).setStyle(-0.25f)
                            mStickerView.invalidate()
                        } else {
                            Toast.makeText(this@BgActivity,
                                "please add text ",
                                Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Index 3 is icon_text_underline and calls setUnderline(true).
                    3 -> {
                        if (mStickerView.currentSticker is TextSticker) {
                            (mStickerView?.currentSticker as TextSticker).setUnderline(true)
                            mStickerView.invalidate()
                        } else {
                            Toast.makeText(this@BgActivity,
                                "please add text ",
                                Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Lists the font names from FontProvider in a dialog through FontsAdapter; the
                    // chosen name is loaded from assets and applied to the current sticker.
                    4 -> {
                        if (mStickerView.currentSticker is TextSticker) {
                            val mFontNames = mFontProvider.fontNames
                            val adapter: ListAdapter = FontsAdapter(this@BgActivity,
                                mFontNames,
                                mFontProvider)
                            val builder = AlertDialog.Builder(this@BgActivity)
                            builder.setTitle("SELECT FONT")
                                .setAdapter(adapter) { dialog, which ->
                                    if (mSticker != null) {
                                        // ".ttf" is appended to the chosen name, so a name such as
                                        // "Sample" is loaded from assets as "Sample.ttf".
                                        val fontName = mFontNames[which] + ".ttf"
                                        val typeface = Typeface.createFromAsset(assets,
                                            fontName)
                                        (mStickerView?.currentSticker as TextSticker).setTypeface(
                                            typeface)
                                        (mStickerView?.currentSticker as TextSticker).resizeText()
                                        mStickerView.invalidate()
                                    }
                                }.show()
                        } else {
                            Toast.makeText(this@BgActivity,
                                "please add text ",
                                Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The picker opens at white, and the current sticker is checked again on OK
                    // because it may have changed while the dialog was open.
                    5 -> if (mStickerView.currentSticker is TextSticker) {
                        ColorPickerDialogBuilder
                            .with(this@BgActivity)
                            .setTitle("select color")
                            .initialColor(Color.WHITE)
                            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                            .density(8)
                            .setPositiveButton("ok") { dialog, selectedColor, list ->
                                if (mStickerView.currentSticker is TextSticker) {
                                    (mStickerView?.currentSticker as TextSticker).setTextColor(
                                        selectedColor)
                                    mStickerView.invalidate()
                                }
                            }
                            .setNegativeButton("cancel") { dialog, which -> }
                            .build()
                            .show()
                    } else {
                        Toast.makeText(this@BgActivity,
                            "please add text ",
                            Toast.LENGTH_SHORT).show()
                    }
                    // Positions 6, 7 and 8 each hide the tool row and the other two sliders and
                    // show one panel: size, shadow or opacity. That panel's OK button brings the
                    // row back.
                    6 -> if (mStickerView.currentSticker is TextSticker) {
                        mRvText.visibility = View.GONE
                        mLlShadow.visibility = View.GONE
                        mLlOpacity.visibility = View.GONE
                        mLlSize.visibility = View.VISIBLE
                    } else {
                        Toast.makeText(this@BgActivity,
                            "please add text ",
                            Toast.LENGTH_SHORT).show()
                    }
                    7 -> if (mStickerView.currentSticker is TextSticker) {
                        mRvText.visibility = View.GONE
                        mLlShadow.visibility = View.VISIBLE
                        mLlOpacity.visibility = View.GONE
                        mLlSize.visibility = View.GONE
                    } else {
                        Toast.makeText(this@BgActivity,
                            "please add text ",
                            Toast.LENGTH_SHORT).show()
                    }
                    8 -> if (mStickerView.currentSticker is TextSticker) {
                        mRvText.visibility = View.GONE
                        mLlShadow.visibility = View.GONE
                        mLlOpacity.visibility = View.VISIBLE
                        mLlSize.visibility = View.GONE
                    } else {
                        Toast.makeText(this@BgActivity,
                            "please add text ",
                            Toast.LENGTH_SHORT).show()
                    }
                }
                }
            }

        /**
         * The count follows mArrTextBtn, so adding a drawable there adds a button, with no action
         * until the when gains a branch for its index.
         */
        override fun getItemCount(): Int {
           return mArrTextBtn.size
        }

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val mImageRvText: ImageView
            init {
                mImageRvText = itemView.findViewById(R.id.image_rv_text)
            }
        }
    }
}
