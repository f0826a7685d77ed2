/*
 * Builds a composite picture in one screen: a suit image, a men's and a women's face photo that
 * can be dragged, and any number of style stickers, all inside mFlSave. Face photos come from the
 * image picker and reach mImageMenFace or mImageWomenFace through a local ACTION_NOTIFY broadcast.
 * Style stickers come from the chosen style category grid through Picasso and addSticker.
 * mNewStickerView and mIsMenTouched decide whether the alpha seek bar fades a sticker or a face,
 * and mIvPrev/mTvPrev track the highlighted tab. onCreate must bind every view first, because the
 * helpers dereference those fields with !!. The next button renders mFlSave to a file, broadcasts
 * its path and finishes.
 */
package com.telrania.traditionalsuit.activities

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.Utils.CustomImagePickerComponents
import com.telrania.traditionalsuit.Utils.MultiTouchListener
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask
import com.telrania.traditionalsuit.fromserver.LoadSuitCategory
import com.telrania.traditionalsuit.fromserver.LoadSuits
import com.telrania.traditionalsuit.json.pojo.SuitsCategoryPojo
import com.telrania.traditionalsuit.json.pojo.SuitsPojo
import com.telrania.traditionalsuit.view.NewStickerView
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.squareup.picasso.Picasso

/**
 * Holds every view reference and selection flag for the composing screen; the nested adapters are
 * inner classes so they can read and change this state directly.
 */
class TraditionalActivity : AppCompatActivity() {

    /**
     * Set from the size of the styles name list that was clicked: 5 names means the men's set
     * (index 0), 4 means the women's set (index 1).
     */
    private var mIsMenMode: Boolean = false
    /**
     * Indexed as [set][category], where set 0 is men and set 1 is women; each name lines up by
     * position with mArrStylesIcons and with mArrStylesImages.
     */
    private val mArrStylesNames = arrayOf(
            arrayOf("Turban", "SunGlass", "Tattoo", "Scarf", "Jewellery"),
            arrayOf("Crown", "Jewellery", "SunGlass", "Tattoo")
    )
    /**
     * Category tray icons, in the same order as mArrStylesNames, so men position 2 is Tattoo with
     * ic_tattoo.
     */
    private val mArrStylesIcons = arrayOf(
            intArrayOf(R.drawable.ic_men_turban, R.drawable.ic_men_sun_glass, R.drawable.ic_tattoo, R.drawable.ic_men_scarf, R.drawable.ic_men_jewellery),
            intArrayOf(R.drawable.ic_women_crown, R.drawable.ic_women_jewellery, R.drawable.ic_women_sun_glass, R.drawable.ic_tattoo)
    )
    /**
     * Style drawables per [set][category], handed whole to RvStylesSubCategoryAdapter; both sets
     * reuse the same tattoo list.
     */
    private val mArrStylesImages = arrayOf(
            arrayOf(intArrayOf(R.drawable.image_styles_men_turbans_01, R.drawable.image_styles_men_turbans_02, R.drawable.image_styles_men_turbans_03, R.drawable.image_styles_men_turbans_04, R.drawable.image_styles_men_turbans_05, R.drawable.image_styles_men_turbans_06, R.drawable.image_styles_men_turbans_07, R.drawable.image_styles_men_turbans_08, R.drawable.image_styles_men_turbans_09, R.drawable.image_styles_men_turbans_010, R.drawable.image_styles_men_turbans_011, R.drawable.image_styles_men_turbans_012, R.drawable.image_styles_men_turbans_013, R.drawable.image_styles_men_turbans_014),
                    intArrayOf(R.drawable.image_styles_men_sun_glass_01, R.drawable.image_styles_men_sun_glass_02, R.drawable.image_styles_men_sun_glass_03, R.drawable.image_styles_men_sun_glass_04, R.drawable.image_styles_men_sun_glass_05, R.drawable.image_styles_men_sun_glass_06, R.drawable.image_styles_men_sun_glass_07, R.drawable.image_styles_men_sun_glass_08, R.drawable.image_styles_men_sun_glass_09, R.drawable.image_styles_men_sun_glass_010, R.drawable.image_styles_men_sun_glass_011, R.drawable.image_styles_men_sun_glass_012, R.drawable.image_styles_men_sun_glass_013, R.drawable.image_styles_men_sun_glass_014, R.drawable.image_styles_men_sun_glass_015, R.drawable.image_styles_men_sun_glass_016, R.drawable.image_styles_men_sun_glass_017, R.drawable.image_styles_men_sun_glass_018, R.drawable.image_styles_men_sun_glass_019),
                    intArrayOf(R.drawable.image_styles_tattoo_01, R.drawable.image_styles_tattoo_02, R.drawable.image_styles_tattoo_03, R.drawable.image_styles_tattoo_04, R.drawable.image_styles_tattoo_05, R.drawable.image_styles_tattoo_06, R.drawable.image_styles_tattoo_07, R.drawable.image_styles_tattoo_08, R.drawable.image_styles_tattoo_09, R.drawable.image_styles_tattoo_010, R.drawable.image_styles_tattoo_011, R.drawable.image_styles_tattoo_012, R.drawable.image_styles_tattoo_013, R.drawable.image_styles_tattoo_014, R.drawable.image_styles_tattoo_015, R.drawable.image_styles_tattoo_016, R.drawable.image_styles_tattoo_017, R.drawable.image_styles_tattoo_018, R.drawable.image_styles_tattoo_019),
                    intArrayOf(R.drawable.image_styles_men_scarf_01, R.drawable.image_styles_men_scarf_02, R.drawable.image_styles_men_scarf_03, R.drawable.image_styles_men_scarf_04, R.drawable.image_styles_men_scarf_05, R.drawable.image_styles_men_scarf_06, R.drawable.image_styles_men_scarf_07, R.drawable.image_styles_men_scarf_08, R.drawable.image_styles_men_scarf_09, R.drawable.image_styles_men_scarf_010, R.drawable.image_styles_men_scarf_011, R.drawable.image_styles_men_scarf_012, R.drawable.image_styles_men_scarf_013, R.drawable.image_styles_men_scarf_014, R.drawable.image_styles_men_scarf_015),
                    intArrayOf(R.drawable.image_styles_men_jewellery_01, R.drawable.image_styles_men_jewellery_02, R.drawable.image_styles_men_jewellery_03, R.drawable.image_styles_men_jewellery_04, R.drawable.image_styles_men_jewellery_05, R.drawable.image_styles_men_jewellery_06, R.drawable.image_styles_men_jewellery_07, R.drawable.image_styles_men_jewellery_08, R.drawable.image_styles_men_jewellery_09, R.drawable.image_styles_men_jewellery_010, R.drawable.image_styles_men_jewellery_011, R.drawable.image_styles_men_jewellery_012, R.drawable.image_styles_men_jewellery_013, R.drawable.image_styles_men_jewellery_014)
            ),
            arrayOf(intArrayOf(R.drawable.image_styles_women_crown_01, R.drawable.image_styles_women_crown_02, R.drawable.image_styles_women_crown_03, R.drawable.image_styles_women_crown_04, R.drawable.image_styles_women_crown_05, R.drawable.image_styles_women_crown_06, R.drawable.image_styles_women_crown_07, R.drawable.image_styles_women_crown_08, R.drawable.image_styles_women_crown_09, R.drawable.image_styles_women_crown_010),
                    intArrayOf(R.drawable.image_styles_women_jwellary_15, R.drawable.image_styles_women_jwellary_16, R.drawable.image_styles_women_jwellary_17, R.drawable.image_styles_women_jwellary_18, R.drawable.image_styles_women_jwellary_19, R.drawable.image_styles_women_jwellary_20, R.drawable.image_styles_women_jwellary_21, R.drawable.image_styles_women_jwellary_22, R.drawable.image_styles_women_jwellary_23, R.drawable.image_styles_women_jwellary_24, R.drawable.image_styles_women_jwellary_25, R.drawable.image_styles_women_jewellery_01, R.drawable.image_styles_women_jewellery_02, R.drawable.image_styles_women_jewellery_03, R.drawable.image_styles_women_jewellery_04, R.drawable.image_styles_women_jewellery_05, R.drawable.image_styles_women_jewellery_06, R.drawable.image_styles_women_jewellery_07, R.drawable.image_styles_women_jewellery_08, R.drawable.image_styles_women_jewellery_09, R.drawable.image_styles_women_jewellery_010, R.drawable.image_styles_women_jewellery_011, R.drawable.image_styles_women_jewellery_012, R.drawable.image_styles_women_jewellery_013, R.drawable.image_styles_women_jewellery_014),
                    intArrayOf(R.drawable.image_styles_women_sun_glass_01, R.drawable.image_styles_women_sun_glass_02, R.drawable.image_styles_women_sun_glass_03, R.drawable.image_styles_women_sun_glass_04, R.drawable.image_styles_women_sun_glass_05, R.drawable.image_styles_women_sun_glass_06, R.drawable.image_styles_women_sun_glass_07, R.drawable.image_styles_women_sun_glass_08, R.drawable.image_styles_women_sun_glass_09, R.drawable.image_styles_women_sun_glass_010, R.drawable.image_styles_women_sun_glass_011, R.drawable.image_styles_women_sun_glass_012, R.drawable.image_styles_women_sun_glass_013, R.drawable.image_styles_women_sun_glass_014, R.drawable.image_styles_women_sun_glass_015, R.drawable.image_styles_women_sun_glass_016, R.drawable.image_styles_women_sun_glass_017, R.drawable.image_styles_women_sun_glass_018),
                    intArrayOf(R.drawable.image_styles_tattoo_01, R.drawable.image_styles_tattoo_02, R.drawable.image_styles_tattoo_03, R.drawable.image_styles_tattoo_04, R.drawable.image_styles_tattoo_05, R.drawable.image_styles_tattoo_06, R.drawable.image_styles_tattoo_07, R.drawable.image_styles_tattoo_08, R.drawable.image_styles_tattoo_09, R.drawable.image_styles_tattoo_010, R.drawable.image_styles_tattoo_011, R.drawable.image_styles_tattoo_012, R.drawable.image_styles_tattoo_013, R.drawable.image_styles_tattoo_014, R.drawable.image_styles_tattoo_015, R.drawable.image_styles_tattoo_016, R.drawable.image_styles_tattoo_017, R.drawable.image_styles_tattoo_018, R.drawable.image_styles_tattoo_019)))
    /**
     * Decides which face receives the next image path from the broadcast; it is set by the men and
     * women buttons just before the picker opens.
     */
    private var mIsMenFaceChange = true
    private var mSelectedColor: Int = 0
    /**
     * When no sticker is selected, the seek bar changes the alpha of the men face if this is true
     * and of the women face otherwise.
     */
    private var mIsMenTouched = true
    /**
     * Screen width in pixels, read once in onCreate; it sizes the save frame and the category tab
     * width.
     */
    private var mDisplayWidth: Int = 0
    private var mLlSbAlpha: LinearLayout? = null
    private var mRvStylesCategory: RecyclerView? = null
    private var mRvStylesSubCategory: RecyclerView? = null
    private var mRvSuitsLocal: RecyclerView? = null
    private var mSbAlpha: SeekBar? = null
    private var mBitmapMen: Bitmap? = null
    private var mBitmapWomen: Bitmap? = null
    /**
     * Currently selected sticker, or null when the seek bar should act on a face instead; the
     * editors' results are also applied to this view.
     */
    private var mNewStickerView: NewStickerView? = null
    private var mSaveBitmapTask: SaveBitmapTask? = null
    /**
     * Key of the style category chosen last, as built in setRvStylesSubCategoryAdapter; addSticker
     * stamps it on new stickers and uses it to find an existing sticker to replace.
     */
    private var mKeyValue: String? = null
    private var mFlStickers: FrameLayout? = null
    private var mTextLine: TextView? = null
    private var mImageHelp: ImageView? = null
    /**
     * Receives the image path for a face photo; it is registered in onCreate and unregistered in
     * onDestroy, so it only updates views while the activity exists.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val imagePath = intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)
            if (imagePath != null) {
                // The flag was set by whichever face button opened the picker, so the decoded
                // photo goes to that face and its bitmap field.
                if (mIsMenFaceChange) {
                    mBitmapMen = BitmapFactory.decodeFile(imagePath)
                    mImageMenFace!!.setImageBitmap(mBitmapMen)
                } else {
                    mBitmapWomen = BitmapFactory.decodeFile(imagePath)
                    mImageWomenFace!!.setImageBitmap(mBitmapWomen)
                }
            }
        }
    }

    private var mFlStyles: FrameLayout? = null
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null
    private var mImageStyles: ImageView? = null
    private var mTextStyles: TextView? = null
    private var mImageTraditional: ImageView? = null
    private var mTextTraditional: TextView? = null
    private var mFlSave: FrameLayout? = null
    /**
     * Equals 850 divided by 70dp in pixels; dividing the 612x850 suit size by it gives a thumbnail
     * 70dp tall that keeps the suit's proportions.
     */
    private var mAspectRatio: Float = 0.toFloat()
    private var adType: Int = 0
    private var mRvSuitsAdapter: RvSuitsAdapter? = null
    private var mRvStylesCategoryAdapter: RvStylesCategoryAdapter? = null
    private var mRvStylesSubCategoryAdapter: RvStylesSubCategoryAdapter? = null

    /**
     * Category id sent to LoadSuits; it is replaced by getmId of the first category when
     * categories load and by the clicked category's id afterwards.
     */
    private var  REFERENCE_CODE_SUITS=1308//GET SUITS

    /**
     * Single list backing RvSuitsAdapter; the adapter keeps this same reference, so clearing it
     * here also empties what the adapter shows until new suits arrive.
     */
    private val mListRvSuitsItems = mutableListOf<Any>()

    private var mRvSuitsCategoryAdapter: RvSuitsCategoryAdapter? = null
    private  var rv_suits_categ: RecyclerView?= null

    // ImagePicker:
    internal val images = ArrayList<Image>()

    /**
     * Request codes route results in onActivityResult and onRequestPermissionsResult;
     * sIsResultMode is a static field set before the gallery opens and reset in onDestroy.
     */
    companion object {
        private const val REQUEST_CODE_READ_PERMISSION = 1
        private const val REQUEST_CODE_STICKER_PAINT_ACTIVITY = 3
        private const val REQUEST_CODE_ERASE_CROP_ACTIVITY = 4

        const val ACTION_NOTIFY = "android.intent.action.NOTIFY"

        // @JvmField exposes this as a plain static field instead of a getter and setter on the
        // companion.
        @JvmField
        var sIsResultMode = false
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the activity result API requires.
     */
    private val imagePickerLauncher = registerImagePicker { result: List<Image> ->

        images.clear()
        images.addAll(result)
        // Each picked path is checked and, if it decodes, opened in FreeCropActivity; an
        // unsupported image only produces a toast.
        for (image in images) {

            try {
                val path = image.path
                if (isImageSupported(path)) {
                    startActivity(
                            Intent(this, FreeCropActivity::class.java)
                                    .putExtra(MainActivity.EXTRA_IMAGE_PATH, path)
                    )
                } else {
                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // A path shorter than three characters makes substring in isImageSupported throw,
                // which lands here and shows the message as a toast.
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show();
            } catch (e: OutOfMemoryError) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // keep a large decode from crashing the activity.
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Categories from the first LoadSuitCategory callback; they are kept because LoadCategorySuit
     * builds the category adapter only once.
     */
    private var mListsSuitsCategory: ArrayList<SuitsCategoryPojo>? = null
    /**
     * Most recent non-empty page returned by LoadSuits; its items are also appended to
     * mListRvSuitsItems.
     */
    internal var mListSuits: List<SuitsPojo>? = null

    internal var mFlSuits: FrameLayout? = null
    internal var mImageSuits: ImageView? = null


    internal var mImageMenFace: ImageView? = null
    internal var mImageWomenFace: ImageView? = null
    private var mRvSuits: RecyclerView? = null
    /**
     * Declared internal and never written in this class, so anything that uses it must set it
     * elsewhere.
     */
    internal var mTotalItemCount: Int = 0


    /**
     * Reset to 0 each time a page of suits arrives in loadMoreSuits.
     */
    internal var mCount = 0

    /**
     * Evaluated on every read, so each category click checks the current connection rather than a
     * cached one.
     */
    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A missing active network and a network that is present but not connected both count
            // as unavailable.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    /**
     * Lets the sticker help image appear automatically only for the first sticker added; after
     * that it opens only from image_sticker_help.
     */
    var helpNeeded = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traditional)

        // Example: at density 3, 70dp is 210px, so the ratio is 850/210 ≈ 4.05 and a suit
        // thumbnail becomes about 151x210px.
        mAspectRatio = (850f / convertDpToPx())

        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Registered before any face button can open the picker, so a path sent back by the crop
        // flow is not missed.
        localBroadcastManager.registerReceiver(mBroadcastReceiver, IntentFilter(ACTION_NOTIFY))

        //Color Focus

        mIvPrev = ImageView(this)
        mTvPrev = TextView(this)
        // mIvPrev and mTvPrev start as detached placeholder views, so the first
        // changeClickedImageColor call has something to reset without a null check.
        mSelectedColor = ContextCompat.getColor(this, R.color.colorPrimary)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mDisplayWidth = displayMetrics.widthPixels

        //Top
        mImageTraditional = findViewById(R.id.image_traditional)
        mImageStyles = findViewById(R.id.image_styles)

        mTextTraditional = findViewById(R.id.text_traditional)
        mTextStyles = findViewById(R.id.text_styles)

        // Both face buttons set sIsResultMode and choose the target face before the picker opens;
        // the broadcast receiver reads mIsMenFaceChange later.
        findViewById<View>(R.id.image_men).setOnClickListener {
            sIsResultMode = true
            mIsMenFaceChange = true
            checkPermissionAndOpenGallery()
        }

        findViewById<View>(R.id.image_women).setOnClickListener {
            sIsResultMode = true
            mIsMenFaceChange = false
            checkPermissionAndOpenGallery()
        }

        mImageMenFace = findViewById(R.id.image_men_face)
        // Touching a face drops any sticker selection, so the seek bar now fades this face; the
        // bar shows only once a men photo has been loaded.
        mImageMenFace?.setOnTouchListener(MultiTouchListener {
            mIsMenTouched = true
            mNewStickerView = null
            if (mBitmapMen != null) {
                mLlSbAlpha!!.visibility = View.VISIBLE
                mRvSuitsLocal?.visibility = View.GONE

                mTextLine!!.visibility = View.VISIBLE
                mSbAlpha!!.progress = mImageMenFace?.imageAlpha!!
            }
        })

        mImageWomenFace = findViewById(R.id.image_women_face)
        // Same as the men face, but it marks the women face as the seek bar target, and the
        // sticker selection is cleared only when a women photo exists.
        mImageWomenFace?.setOnTouchListener(MultiTouchListener {
            mIsMenTouched = false
            if (mBitmapWomen != null) {
                mNewStickerView = null
                mLlSbAlpha!!.visibility = View.VISIBLE
                mRvSuitsLocal?.visibility = View.GONE

                mTextLine!!.visibility = View.VISIBLE
                mSbAlpha!!.progress = mImageWomenFace?.imageAlpha!!
            }
        })

        //Bottom Style

        mRvStylesCategory = findViewById(R.id.rv_styles_category)
        // The category tray scrolls horizontally, and each tab is sized to an equal share of the
        // screen width in its view holder.
        mRvStylesCategory?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false)
        mRvStylesSubCategory = findViewById(R.id.rv_styles_sub_category)
        mRvStylesSubCategory?.layoutManager = GridLayoutManager(this, 2)

        // The local suit tray holds bundled suit thumbnails, with a leading item that opens the
        // online catalogue.
        mRvSuitsLocal = findViewById(R.id.rv_suits_local)
        mRvSuitsLocal?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false)
        mRvSuitsLocal?.adapter = RvSuitsLocalAdapter()

        //These ids are used for the final suit image to save
        mImageSuits = findViewById(R.id.image_suits)

        // mFlStyles is the panel that hosts the sub-category grid; it is shown by
        // setRvStylesSubCategoryAdapter and hidden by its close button or when an image is picked.
        mFlStyles = findViewById(R.id.fl_styles)
        findViewById<View>(R.id.image_styles_hide).setOnClickListener { mFlStyles?.visibility = View.GONE }

        mTextLine = findViewById(R.id.text_line)

        mFlStickers = findViewById(R.id.fl_stickers)

        // The help image hides itself on tap, and image_sticker_help brings it back.
        mImageHelp = findViewById(R.id.image_help)
        mImageHelp?.setOnClickListener { mImageHelp?.visibility = View.GONE }
        findViewById<View>(R.id.image_sticker_help).setOnClickListener { mImageHelp?.visibility = View.VISIBLE }

        //Seekbar
        mLlSbAlpha = findViewById(R.id.ll_sb_alpha)
        // The seek bar row starts visible, even before anything can be faded.
        mLlSbAlpha?.visibility = View.VISIBLE
        mSbAlpha = findViewById(R.id.sb_alpha)
        // The bar's track and thumb are both tinted with the primary colour saved in
        // mSelectedColor.
        mSbAlpha?.progressDrawable?.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        mSbAlpha?.thumb?.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
        mSbAlpha?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // A selected sticker takes priority; otherwise progress goes to whichever face was
                // touched last, according to mIsMenTouched.
                if (mNewStickerView == null) {
                    if (mIsMenTouched) {
                        mImageMenFace?.imageAlpha = progress
                    } else {
                        mImageWomenFace?.imageAlpha = progress
                    }
                } else {
                    mNewStickerView?.setBitmapAlpha(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Closing the seek bar hides the text line only when neither the category tray nor the
        // local suit tray is still showing.
        findViewById<View>(R.id.image_sb_back).setOnClickListener {
            mLlSbAlpha?.visibility = View.GONE
            if (mRvStylesCategory?.visibility == View.GONE && mRvSuitsLocal?.visibility == View.GONE) {
                mTextLine?.visibility = View.GONE
            }
        }


        // A path passed by the starting intent is shown on the men face right away and counts as
        // the men photo for the seek bar.
        val imagePath=intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)
        if (imagePath != null) {
            mBitmapMen=BitmapFactory.decodeFile(imagePath)
            mImageMenFace?.setImageBitmap(mBitmapMen)
        }

        mFlSave = findViewById(R.id.fl_save)

        // Keeps the save frame at the 612x850 suit proportion across the full width: a 1080px
        // screen gives 1080 / 612 × 850 = 1500px high.
        val height = (mDisplayWidth / 612f * 850).toInt()

        val flParams = FrameLayout.LayoutParams(mDisplayWidth, height)
        flParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        mFlSave?.layoutParams = flParams

        // The save frame starts with the first bundled suit, which matches the first entry of
        // RvSuitsLocalAdapter's suit list.
        mImageSuits?.setImageResource(R.drawable.image_suit01)

        // Online suits grid and its category list
        mRvSuits = findViewById(R.id.rv_suits)

        val layoutManager = GridLayoutManager(this, 2)
        // The span lookup asks mRvSuitsAdapter for each view type, so it only runs safely once
        // loadMoreSuits has created that adapter.
        layoutManager.spanSizeLookup = spanSizeLookup()

        // Online suit categories are listed in a single-column grid next to the suits grid; both
        // sit inside mFlSuits.
        rv_suits_categ = findViewById(R.id.rv_suits_categ)
        rv_suits_categ?.layoutManager = GridLayoutManager(this, 1)
        mRvSuits?.layoutManager = layoutManager
        mFlSuits = findViewById(R.id.fl_suits)

        // The scroll listener receives the same layout manager that the suits grid uses, so it can
        // read that grid's scroll position.
        mRvSuits?.addOnScrollListener(scrollListener(layoutManager,this))


        // Branches on the local tray's visibility after layout inflation: if shown, it loads the
        // first page of online suits and opens the suits panel; otherwise it only makes the tray
        // visible.
        if (mRvSuitsLocal?.visibility == View.VISIBLE) {

            if (mListRvSuitsItems.isEmpty()) loadMoreSuits(null)
            hideViews()
            mFlSuits?.visibility = View.VISIBLE

        } else {
            mRvSuitsLocal?.visibility = View.VISIBLE
        }

        //Choose person
        showStylesSelectionDialog()

        //Top heading
        findViewById<View>(R.id.ll_traditional).setOnClickListener {
            // Highlighting a top tab moves the shared focus from mIvPrev/mTvPrev, then adCallBack
            // opens the tray that matches adType.
            changeClickedImageColor(mImageTraditional, mTextTraditional, resources.getColor(R.color.white), resources.getColor(R.color.black))
            hideViews()
            mTextLine?.visibility = View.VISIBLE
            adType = 1
            adCallBack()
        }
        // The styles tab reopens the men/women dialog through adCallBack, which rebuilds the
        // category tray for the chosen set.
        findViewById<View>(R.id.ll_styles).setOnClickListener {
            changeClickedImageColor(mImageStyles, mTextStyles, resources.getColor(R.color.white), resources.getColor(R.color.black))
            hideViews()
            adType = 2
            adCallBack()
        }

        //Bottom Bar
        findViewById<View>(R.id.image_next).setOnClickListener {
            // Panels are hidden and sticker borders cleared before capture, so only the
            // composition itself ends up in the saved bitmap.
            hideViews()

            // Every child of mFlStickers is cast to NewStickerView, so only stickers may be added
            // to that frame.
            val count = mFlStickers?.childCount!!
            for (i in 0 until count) {
                val newStickerView = mFlStickers?.getChildAt(i) as NewStickerView
                if (newStickerView.borderVisibility) {
                    newStickerView.borderVisibility = false
                }
            }
            mFlSave?.isDrawingCacheEnabled = true
            // When the task reports the saved file path, it is broadcast with
            // CategoriesActivity.ACTION_NOTIFY_DONE and this screen finishes.
            mSaveBitmapTask = SaveBitmapTask(this@TraditionalActivity, { imagePath ->
                val broadcastIntent = Intent(CategoriesActivity.ACTION_NOTIFY_DONE)
                broadcastIntent.putExtra(MainActivity.EXTRA_IMAGE_PATH, imagePath)
                val broadcastManager = LocalBroadcastManager.getInstance(this@TraditionalActivity)
                broadcastManager.sendBroadcast(broadcastIntent)
                finish()
            })

            // The bitmap is made from the drawing cache while it is still enabled, because the
            // next line turns the cache off.
            mSaveBitmapTask!!.execute(mFlSave?.drawingCache?.let { Bitmap.createBitmap(it) })
            mFlSave?.isDrawingCacheEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Unregisters the receiver, resets the static result flag and cancels an unfinished save, so
     * no callback reaches a destroyed activity; the adapters are detached from their lists.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)
        sIsResultMode = false
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask!!.cancel(true)
            }
        }
        mRvSuitsLocal?.adapter = null
        mRvStylesCategory?.adapter = null
        mRvStylesSubCategory?.adapter = null

        mRvSuits?.adapter = null

        super.onDestroy()
    }

    /**
     * Both request codes only apply results marked RESULT_OK that carry a path, and they apply
     * them only while a sticker is still selected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled editor may return no intent; returning early also skips the RESULT_OK
        // checks.
        if (data == null) {
            return
        }

        when (requestCode) {
            // Both editors return a file path that replaces the bitmap of mNewStickerView, the
            // sticker whose editor was opened.
            REQUEST_CODE_STICKER_PAINT_ACTIVITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    val imagePath = data.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)
                    if (mNewStickerView != null && imagePath != null) {
                        mNewStickerView!!.setBitmap(BitmapFactory.decodeFile(imagePath))
                    }
                }
            }
            REQUEST_CODE_ERASE_CROP_ACTIVITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    val imagePath = data.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)
                    if (mNewStickerView != null && imagePath != null) {
                        mNewStickerView!!.setBitmap(BitmapFactory.decodeFile(imagePath))
                    }
                }
            }
        }
    }


    /**
     * Back first closes the online suits panel if it is open; only when it is closed does the exit
     * confirmation appear.
     */
    override fun onBackPressed() {
        if (mFlSuits!!.visibility==View.VISIBLE)
        {
            mFlSuits!!.visibility=View.GONE

        }
        else {
            // The dialog cannot be dismissed by tapping outside it, so the user must press Exit or
            // Cancel.
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Exit!")
            builder.setIcon(R.mipmap.ic_launcher)
            //Setting message manually and performing action on button click
            builder.setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Exit") { dialog, id ->
                        finish()
                    }
                    .setNegativeButton("Cancel") { dialog, id -> //  Action for 'NO' Button
                        dialog.cancel()
                    }

            //Creating dialog box
            val alert = builder.create()
            alert.show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The gallery opens only when the read-permission request returned at least one result and
        // the first one was granted.
        if (requestCode == REQUEST_CODE_READ_PERMISSION && grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery()
        }
    }

    /**
     * Collapses every tray and panel at once, so callers can then show exactly one; it
     * dereferences views with !!, so it must run after onCreate has bound them.
     */
    private fun hideViews() {

        mTextLine!!.visibility = View.GONE
        mRvStylesCategory?.visibility = View.GONE
        mRvSuitsLocal?.visibility = View.GONE
        mLlSbAlpha!!.visibility = View.GONE
        mFlStyles!!.visibility = View.GONE

        mFlSuits!!.visibility=View.GONE
    }

    /**
     * Stays true while the styles dialog is open and no set has been picked; the dismiss listener
     * reads it to choose a default.
     */
    var mIsTouchedOutside = false

    /**
     * Both buttons clear mIsTouchedOutside before calling dismiss, so the dismiss listener only
     * falls back to the men set when the dialog closed without a choice.
     */
    private fun showStylesSelectionDialog() {

        mIsTouchedOutside = true
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_styles_selection)

        dialog.findViewById<View>(R.id.image_styles_men).setOnClickListener {
            mIsTouchedOutside = false
            setRvStylesCategoryAdapter(0)
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.image_styles_women).setOnClickListener {
            setRvStylesCategoryAdapter(1)
            mIsTouchedOutside = false
            dialog.dismiss()
        }

        // Dismissing by back or an outside tap still loads the men set (index 0), so the category
        // tray is never left empty.
        dialog.setOnDismissListener {
            if (mIsTouchedOutside) {
                setRvStylesCategoryAdapter(0)
            }
        }

        dialog.show()
    }


    /**
     * Rejects a path ending in gif in any letter case, then treats it as supported only when
     * BitmapFactory reports a positive width and height.
     */
    private fun isImageSupported(path: String): Boolean {

        // The last three characters serve as the extension: "photo.GIF" gives "GIF", which is
        // rejected; the check relies only on the path, not the file contents.
        val ext = path.substring(path.length - 3)
        if (ext.equals("gif", ignoreCase = true)) {
            return false
        }

        val options = BitmapFactory.Options()
        BitmapFactory.decodeFile(path, options)
        // When decoding fails, BitmapFactory leaves outWidth and outHeight non-positive, so the
        // image counts as unsupported.
        return !(options.outWidth <= 0 || options.outHeight <= 0)
    }

    //Store Styles

    private fun setRvStylesCategoryAdapter(which: Int) {

        // Shows the category tray and builds a new adapter from the names and icons of set which,
        // where 0 is men and 1 is women.
        mTextLine!!.visibility = View.VISIBLE
        mRvStylesCategory?.visibility = View.VISIBLE

        if (mRvStylesCategoryAdapter != null) {
            mRvStylesCategoryAdapter = null
        }
        // A fresh adapter also resets the highlighted tab to none, because its mViewPosition
        // starts at -1.
        mRvStylesCategoryAdapter = RvStylesCategoryAdapter(mArrStylesNames[which], mArrStylesIcons[which])
        mRvStylesCategory?.adapter = mRvStylesCategoryAdapter
    }

    /**
     * Builds the sticker key for the chosen category and fills the sub-category grid with that
     * category's drawables.
     */
    private fun setRvStylesSubCategoryAdapter(which: Int, position: Int) {

        // Women positions are shifted by 5 so the keys never overlap: men categories get "0" to
        // "4" and women get "5" to "8", so women SunGlass at position 2 becomes "7".
        mKeyValue = if (which == 0) {
            position.toString()
        } else {
            (position + 5).toString()
        }

        // The styles panel is shown before its grid adapter is swapped, and it stays open until
        // the user closes it or picks an image.
        mFlStyles!!.visibility = View.VISIBLE
        if (mRvStylesSubCategoryAdapter != null) {
            mRvStylesSubCategoryAdapter = null
        }
        mRvStylesSubCategoryAdapter = RvStylesSubCategoryAdapter(mArrStylesImages[which][position])
        mRvStylesSubCategory?.adapter = mRvStylesSubCategoryAdapter
    }

    /**
     * Adds a loaded style bitmap as a sticker at half size; for a single-use category that already
     * has exactly one sticker, it swaps that sticker's bitmap instead.
     */
    internal fun addSticker(bitmap: Bitmap) {
        var oldNewStickerView: NewStickerView? = null

        // Counts the stickers whose key matches mKeyValue and keeps the last match as the one to
        // replace.
        val childCount = mFlStickers!!.childCount
        var count = 0

        for (i in 0 until childCount) {
            val newStickerView = mFlStickers!!.getChildAt(i) as NewStickerView
            if (newStickerView.keyValue.equals(mKeyValue, ignoreCase = true)) {
                oldNewStickerView = newStickerView
                ++count
            }
        }

        // Single-use keys are men Turban "0", SunGlass "1" and Scarf "3", and women Crown "5" and
        // SunGlass "7"; tattoos and jewellery can be added many times.
        val isSingle: Boolean
        if (mKeyValue == null) {
            isSingle = false
        } else {
            isSingle = when (mKeyValue) {
                "0", "1", "3" , "5" , "7" -> true
                else -> false
            }
        }

        // If exactly one sticker of a single-use category exists, it is reused, so a second turban
        // replaces the first instead of stacking.
        if (isSingle && count == 1) {
            // The replacement is halved like new stickers: a 400x300 source becomes 200x150.
            oldNewStickerView!!.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, false))
        } else {
            // The help overlay shows once, for the first sticker created by this path.
            if (helpNeeded) {
                mImageHelp!!.visibility = View.VISIBLE
                helpNeeded = false
            }

            val newStickerView = NewStickerView(this)
            newStickerView.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, false))
            newStickerView.keyValue = mKeyValue
            // Flip does nothing here; erase and paint open an editor, and close and touch change
            // which sticker is selected.
            newStickerView.setListener(object : NewStickerView.StickerActionListener {
                override fun onFlipButtonClick(newStickerView: NewStickerView) {}

                override fun onEraseButtonClick(newStickerView: NewStickerView) {
                    onStickerEraseClick(newStickerView)
                }

                override fun onCloseButtonClick(newStickerView: NewStickerView) {
                    onStickerCloseClick(newStickerView)
                }

                override fun onPaintButtonClick(newStickerView: NewStickerView) {
                    onStickerPaintClick(newStickerView)
                }

                override fun onTouch(newStickerView: NewStickerView) {
                    onStickerTouch(newStickerView)
                }
            })

            // Clears every existing border, so only the newly added sticker looks selected.
            val stickerCount = mFlStickers!!.childCount
            for (i in 0 until stickerCount) {
                val otherStickerView = mFlStickers!!.getChildAt(i) as NewStickerView
                if (otherStickerView.borderVisibility) {
                    otherStickerView.borderVisibility = false
                }
            }
            // addView puts the new sticker last, which draws it on top and makes it the index that
            // onStickerCloseClick selects next.
            mFlStickers!!.addView(newStickerView)
            // The new sticker becomes the seek bar target, and the bar shows its current alpha.
            mNewStickerView = newStickerView

            if (mLlSbAlpha!!.visibility == View.GONE) {
                mLlSbAlpha!!.visibility = View.VISIBLE
            }

            if (mTextLine!!.visibility == View.GONE) {
                mTextLine!!.visibility = View.VISIBLE
            }

            mSbAlpha!!.progress = mNewStickerView!!.bitmapAlpha
        }
    }

    private fun onStickerEraseClick(newStickerView: NewStickerView) {
        // The result replaces this sticker's bitmap, even after a face was touched since.
        mNewStickerView = newStickerView
        // The sticker's bitmap is first written out by SaveBitmapTask, and EraseCropActivity
        // receives its file path together with a sticker-mode flag.
        mSaveBitmapTask = SaveBitmapTask(this@TraditionalActivity, { imagePath ->
            val intent = Intent(this@TraditionalActivity,
                    EraseCropActivity::class.java)
            intent.putExtra("android.intent.extra.STICKER_MODE", true)
            intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, imagePath)
            startActivityForResult(intent, REQUEST_CODE_ERASE_CROP_ACTIVITY)
        })

        // The result comes back in onActivityResult under REQUEST_CODE_ERASE_CROP_ACTIVITY.
        mSaveBitmapTask!!.execute(newStickerView.bitmap)
    }

    /**
     * Removes the sticker and passes the selection to the topmost remaining one; when none remain,
     * the seek bar and text line hide.
     */
    private fun onStickerCloseClick(newStickerView: NewStickerView) {
        mFlStickers!!.removeView(newStickerView)
        val count = mFlStickers!!.childCount
        if (count > 0) {
            // The last child is the topmost: with three stickers and one closed, the two left are
            // at indices 0 and 1, and index 1 is selected.
            val topStickerView = mFlStickers!!.getChildAt(count - 1) as NewStickerView
            topStickerView.borderVisibility = true
            if (mLlSbAlpha!!.visibility == View.GONE) {
                mLlSbAlpha!!.visibility = View.VISIBLE
            }
            if (mTextLine!!.visibility == View.GONE) {
                mTextLine!!.visibility = View.VISIBLE
            }
            mNewStickerView = topStickerView
            mSbAlpha!!.progress = topStickerView.bitmapAlpha
        } else {
            // With no stickers left, a face is again the seek bar target, through mIsMenTouched.
            mNewStickerView = null
            if (mLlSbAlpha!!.visibility == View.VISIBLE) {
                mLlSbAlpha!!.visibility = View.GONE
            }
            if (mTextLine!!.visibility == View.VISIBLE) {
                mTextLine!!.visibility = View.GONE
            }
        }
    }

    private fun onStickerPaintClick(newStickerView: NewStickerView) {
        // The result replaces this sticker's bitmap, even after a face was touched since.
        mNewStickerView = newStickerView
        // As with erase, the bitmap is saved first and StickerPaintActivity receives the file
        // path; its result is handled under REQUEST_CODE_STICKER_PAINT_ACTIVITY.
        mSaveBitmapTask = SaveBitmapTask(this@TraditionalActivity, { imagePath ->
            startActivityForResult(Intent(this@TraditionalActivity,
                    StickerPaintActivity::class.java).putExtra(
                    MainActivity.EXTRA_IMAGE_PATH, imagePath),
                    REQUEST_CODE_STICKER_PAINT_ACTIVITY)
        })

        mSaveBitmapTask!!.execute(newStickerView.bitmap)
    }

    /**
     * Makes the touched sticker the only one with a border and points the seek bar at it, showing
     * that sticker's own alpha.
     */
    private fun onStickerTouch(newStickerView: NewStickerView) {
        val childCount = mFlStickers!!.childCount
        for (i in 0 until childCount) {
            val otherStickerView = mFlStickers!!.getChildAt(i) as NewStickerView
            if (otherStickerView.borderVisibility) {
                otherStickerView.borderVisibility = false
            }
        }

        mNewStickerView = newStickerView
        newStickerView.borderVisibility = true
        if (mLlSbAlpha!!.visibility == View.GONE) {
            mLlSbAlpha!!.visibility = View.VISIBLE
        }
        if (mTextLine!!.visibility == View.GONE) {
            mTextLine!!.visibility = View.VISIBLE
        }
        mSbAlpha!!.progress = newStickerView.bitmapAlpha

        // The local suit tray hides so the seek bar row has room.
        mRvSuitsLocal?.visibility = View.GONE
    }

    /**
     * Goes straight to openGallery; the read permission result path in onRequestPermissionsResult
     * also leads there.
     */
    private fun checkPermissionAndOpenGallery() {

        openGallery()

    }

    private fun openGallery() {
        imagePickerLauncher.launch(createConfig())
    }

    /**
     * Installs CustomImagePickerComponents in the library's global holder before each launch, then
     * builds a single-selection config that shows the camera and GIFs.
     */
    private fun createConfig(): ImagePickerConfig {
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))
        // GIFs can be picked here, but the picker callback turns them away through
        // isImageSupported.
        return configBlock(showCamera = true,
                showGif = true,
                isSingleMode = true,
                enableLog = false,
                returnMode = ReturnMode.NONE,
                context = this)
    }

    /**
     * True only when every listed permission is granted; an empty array gives true.
     */
    private fun isPermissionsGranted(permissions: Array<String>) = permissions.all { permission ->
        ActivityCompat.checkSelfPermission(
                this,
                permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestForPermissions(permissions: Array<String>) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_READ_PERMISSION)
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or 0 when the theme does not define it; the
     * result is the height of the style category tabs.
     */
    private fun getActionBarHeight(): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }
        return actionBarHeight
    }

    /**
     * Converts a fixed 70dp to pixels for the current density, the thumbnail height used by
     * mAspectRatio.
     */
    private fun convertDpToPx(): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics)
    }


    /**
     * styles category
     */
    private inner class RvStylesCategoryAdapter internal constructor(private val mArrNames: Array<String>, private val mArrIcons: IntArray) :
            RecyclerView.Adapter<RvStylesCategoryAdapter.ViewHolder>() {
        /**
         * -1 means no tab is highlighted until one is clicked.
         */
        private var mViewPosition = -1

        /**
         * Each tab gets an equal share of the screen width: 1080px across 5 men's tabs is 216px
         * each, and across 4 women's tabs is 270px each.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mLlBgCategory: LinearLayout = itemView.findViewById(R.id.ll_bg_category)
            val mImageBgCategory: ImageView = itemView.findViewById(R.id.image_bg_category)
            val mTextBgCategory: TextView = itemView.findViewById(R.id.text_bg_category)

            init {
                mTextBgCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                mLlBgCategory.layoutParams = ViewGroup.LayoutParams(mDisplayWidth / mArrNames.size, getActionBarHeight())
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_bg_category, parent, false)
            return ViewHolder(view)
        }

        /**
         * Picasso loads the local drawable icon, showing the spinner placeholder until it is
         * ready.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            Picasso.get().load(mArrIcons[position]).placeholder(R.drawable.progspin).into(holder.mImageBgCategory)

            holder.mTextBgCategory.text = mArrNames[position]

            // Click decides men or women from the list size, fills the sub-category grid for that
            // set and position, then rebinds all tabs to move the highlight.
            holder.mLlBgCategory.setOnClickListener {
                // A negative adapter position means the holder is no longer bound to an item, so
                // the click is ignored.
                if (holder.getAdapterPosition() >= 0) {

                    /**
                     * Men or women selection
                     */
                    mIsMenMode= mArrNames.size == 5

                    // mIsMenMode picks the set: 0 for men and 1 for women.
                    setRvStylesSubCategoryAdapter(if (!mIsMenMode) 1 else 0, holder.getAdapterPosition())
                    mViewPosition = holder.getAdapterPosition()
                    notifyDataSetChanged()
                }
            }

            // Tabs that are not clicked are not reset here, because changeClickedImageColor
            // already restores the tab it highlighted before.
            if (mViewPosition == position) {
                changeClickedImageColor(holder.mImageBgCategory, holder.mTextBgCategory, resources.getColor(R.color.white), resources.getColor(R.color.black))
            }
        }

        override fun getItemCount(): Int {
            return mArrNames.size
        }
    }

    /**
     * Grid of the drawables for one style category; choosing one turns it into a sticker.
     */
    internal inner class RvStylesSubCategoryAdapter(private val mArrImages: IntArray) : RecyclerView.Adapter<RvStylesSubCategoryAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mImageBgSubCategory: ImageView = itemView.findViewById(R.id.image_bg_sub_category)

            init {
                mImageBgSubCategory.setPadding(10, 10, 10, 10)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_bg_sub_category, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            Picasso.get().load(mArrImages[position]).placeholder(R.drawable.progspin).into(holder.mImageBgSubCategory)

            // Hides the styles panel, then loads the chosen drawable through Picasso into
            // imageTarget with this activity.
            holder.mImageBgSubCategory.setOnClickListener {
                if (holder.getAdapterPosition() >= 0) {
                    mFlStyles!!.visibility = View.GONE

                    /**
                     * a clicked style image is loaded and added as a sticker
                     */
                    Picasso.get().load(mArrImages[holder.getAdapterPosition()])
                            .into(imageTarget(this@TraditionalActivity))
                }
            }
        }

        override fun getItemCount(): Int {
            return mArrImages.size
        }
    }

    /**
     * Thumbnail tray of bundled suits; its first item opens the online catalogue, and every later
     * item shows a bundled suit in mImageSuits.
     */
    private inner class RvSuitsLocalAdapter : RecyclerView.Adapter<ViewHolder>() {
        /**
         * The thumbnails list image_more before the suits, so it holds 15 items against 14 in
         * mSuitArray.
         */
        private val mSuitThumbArray = intArrayOf(R.drawable.image_more, R.drawable.image_thumb_suit01, R.drawable.image_thumb_suit04,R.drawable.image_thumb_suit07,R.drawable.image_thumb_suit08,R.drawable.image_thumb_suit11,R.drawable.image_thumb_suit12,R.drawable.image_thumb_suit13,R.drawable.image_thumb_suit14,R.drawable.image_thumb_suit15,R.drawable.image_thumb_suit16,R.drawable.image_thumb_suit17,R.drawable.image_thumb_suit18,R.drawable.image_thumb_suit22,R.drawable.image_thumb_suit23)
        private val mSuitArray = intArrayOf(R.drawable.image_suit01, R.drawable.image_suit04, R.drawable.image_suit07, R.drawable.image_suit08, R.drawable.image_suit11, R.drawable.image_suit12, R.drawable.image_suit13, R.drawable.image_suit14, R.drawable.image_suit15, R.drawable.image_suit16, R.drawable.image_suit17, R.drawable.image_suit18, R.drawable.image_suit22, R.drawable.image_suit23)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = ImageView(this@TraditionalActivity)
            return ViewHolder(view)
        }

        /**
         * Thumbnails are resized to the same 70dp-high size as the item view, from mAspectRatio.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            Picasso.get().load(mSuitThumbArray[position])
                    .placeholder(R.drawable.progspin)
                    .resize((612f / mAspectRatio).toInt(),
                            (850f / mAspectRatio).toInt())
                    .into(holder.mImageRvBgLocal)

            holder.mImageRvBgLocal.setOnClickListener {
                if (holder.getAdapterPosition() >= 0) {

                    /**
                     * position 0 shows the online suit categories,
                     * any other position shows the bundled suit in mImageSuits
                     */
                    if (holder.getAdapterPosition()==0)
                    {
                        hideViews()
                        mFlSuits!!.visibility=View.VISIBLE
                        // Opens the catalogue by requesting categories; on the first response the
                        // suits of the first category load as well.
                        LoadCategorySuit()

                    }

                    else{
                        // Subtracts 1 to skip the image_more item: position 3, thumb_suit07,
                        // selects mSuitArray[2], image_suit07.
                        mImageSuits!!.setImageResource(mSuitArray[holder.getAdapterPosition() - 1])
                    }

                }
            }

        }

        override fun getItemCount(): Int {
            return mSuitThumbArray.size
        }
    }

    /**
     * Holder shared by RvSuitsLocalAdapter; the item view must be an ImageView, which
     * onCreateViewHolder provides.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImageRvBgLocal: ImageView = itemView as ImageView

        init {
            // Sized to 612/mAspectRatio by 850/mAspectRatio, matching the Picasso resize, so each
            // cell is 70dp tall.
            mImageRvBgLocal.layoutParams = ViewGroup.LayoutParams((612f / mAspectRatio).toInt(),
                    (850f / mAspectRatio).toInt())
            mImageRvBgLocal.setPadding(5, 5, 5, 5)
        }
    }


    /**
     * Online category list; its clicks change REFERENCE_CODE_SUITS and reload the suits grid.
     */
    private inner class RvSuitsCategoryAdapter (var suitsCategoryPojos: ArrayList<SuitsCategoryPojo>?) : RecyclerView.Adapter<RvSuitsCategoryAdapter.ViewHolder>() {

        /**
         * Starts at 0, so the first category is highlighted, matching LoadCategorySuit loading the
         * first category's suits.
         */
        private var mViewPosition = 0

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val text_name: TextView = itemView.findViewById(R.id.text_name)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_suit_categ, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // The name comes from the list passed in when the adapter was built, which
            // LoadCategorySuit also keeps in mListsSuitsCategory.
            holder.text_name.text = suitsCategoryPojos!![holder.adapterPosition].getmName()

            holder.text_name.setOnClickListener {
                if (holder.adapterPosition >= 0) {
                    // Offline, the suits stay as they were and only a toast appears, but the
                    // highlight still moves to the clicked category.
                    if (isNetworkAvailable) {

                        // Clearing the shared list and notifying empties the grid at once, then
                        // loadMoreSuits(null) fetches the first page for the new id.
                        REFERENCE_CODE_SUITS = suitsCategoryPojos!![holder.adapterPosition].getmId()
                        mListRvSuitsItems.clear()
                        mRvSuitsAdapter?.notifyDataSetChanged()
                        loadMoreSuits(null)
                        hideViews()
                        mFlSuits!!.visibility=View.VISIBLE

                    } else {
                        showToast()
                    }

                    mViewPosition = holder.adapterPosition
                    notifyDataSetChanged()

                }
            }


            // The selected row animates to 0.95 scale in white on the primary colour; the others
            // snap to 0.9 scale in black on white.
            if (mViewPosition == position) {

                holder.text_name.setTextColor(resources.getColor(R.color.white))
                holder.text_name.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                holder.text_name.animate().scaleX(0.95f).scaleY(0.95f).setDuration(250).start()

            } else {
                holder.text_name.scaleX = 0.9f
                holder.text_name.scaleY = 0.9f
                holder.text_name.setTextColor(resources.getColor(R.color.black))
                holder.text_name.setBackgroundColor(resources.getColor(R.color.white))
            }
        }



        /**
         * Requires the category list passed in to be non-null, since the count uses !!.
         */
        override fun getItemCount(): Int {
            return suitsCategoryPojos!!.size
        }
    }


    /**
     * Each suit spans both grid columns: getItemViewType returns 0 for every position, so the else
     * branch gives 2.
     */
    private fun spanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                when (mRvSuitsAdapter!!.getItemViewType(position)) {
                    1 -> return 2
                    2 -> return 1
                    else -> return 2
                }
            }
        }
    }


    /**
     * Shows the online suits as images; it keeps the list reference it is given, and updateData
     * swaps that reference and redraws everything.
     */
    internal inner class RvSuitsAdapter (private var mListItems: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return 0
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val view = layoutInflater.inflate(R.layout.item_rv_suits, parent, false)
            return ViewHolder(view)

        }


        /**
         * Items are cast to SuitsPojo, so mListRvSuitsItems must contain only suits.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val viewHolder = holder as ViewHolder
            Picasso.get().load((mListItems[position] as SuitsPojo).image).placeholder(R.drawable.progspin).into(viewHolder.mImageSuits)

            viewHolder.mImageSuits.setOnClickListener {
                if (holder.adapterPosition >= 0) {
                    // The clicked suit's image loads again through Picasso into suitImageTarget
                    // with this activity, not from the thumbnail already shown.
                    Picasso.get().load((mListItems[holder.adapterPosition] as SuitsPojo).image).into(suitImageTarget(this@TraditionalActivity))
                }

            }

        }




        override fun getItemCount(): Int {
            return mListItems.size
        }


        /**
         * loadMoreSuits passes mListRvSuitsItems itself, so this mostly triggers a full redraw of
         * the same list.
         */
        fun updateData(listItems: List<Any>) {
            mListItems = listItems
            notifyDataSetChanged()
        }


        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mImageSuits: ImageView = itemView.findViewById(R.id.image_suits)
        }


    }

    /**
     * Moves the highlight from the last focused icon and label, which shrink to 0.8 and take the
     * unfocused colour, to the new pair, which grows to 0.9 with the focused background.
     */
    private fun changeClickedImageColor(ivNew: ImageView?, tvNew: TextView?, focusedColor: Int, unfocusedColor: Int) {
        mIvPrev!!.setBackgroundResource(0)
        mIvPrev!!.scaleX = 0.8f
        mIvPrev!!.scaleY = 0.8f
        mTvPrev!!.scaleX = 0.8f
        mTvPrev!!.scaleY = 0.8f
        mIvPrev!!.setColorFilter(unfocusedColor)
        mTvPrev!!.setTextColor(unfocusedColor)
        ivNew!!.setBackgroundResource(R.drawable.focused_bg)
        ivNew.setColorFilter(focusedColor)
        tvNew!!.setTextColor(resources.getColor(R.color.colorPrimary))
        ivNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        tvNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        // Top tabs and style tabs share this pair, so highlighting one clears whichever was
        // highlighted last in either place.
        mIvPrev = ivNew
        mTvPrev = tvNew
    }

    private fun showToast() {
        Toast.makeText(this, "Please enable internet for more suits...", Toast.LENGTH_SHORT).show()
    }

    /**
     * Sends a category request every time the catalogue opens, but its callback acts only while
     * mRvSuitsCategoryAdapter is still null, so the list is built once.
     */
    private fun LoadCategorySuit() {
        LoadSuitCategory({ suits ->
            if (mRvSuitsCategoryAdapter == null) {
                mListsSuitsCategory = suits
                mRvSuitsCategoryAdapter = RvSuitsCategoryAdapter(mListsSuitsCategory)
                rv_suits_categ?.adapter = mRvSuitsCategoryAdapter

                mRvSuitsCategoryAdapter?.notifyDataSetChanged()

                /**
                 * when the categories load for the first time, load the suits of the first category
                 */
                if (isNetworkAvailable)
                {
                    // The first category's id becomes the current one, and its first page of suits
                    // is fetched into a freshly cleared list.
                    REFERENCE_CODE_SUITS = mListsSuitsCategory!!.get(0).getmId()
                    mListRvSuitsItems.clear()
                    mRvSuitsAdapter?.notifyDataSetChanged()
                    loadMoreSuits(null)
                    hideViews()
                    mFlSuits!!.visibility=View.VISIBLE

                }
                else
                {
                    showToast()
                }



            }
        }, 1521)
    }

    /**
     * Sends a suits request for the current category id and url; a null url is what every call
     * here passes, to fetch from the first page.
     */
    internal fun loadMoreSuits(url: String?) {

        // A null or empty response changes nothing, so the grid keeps its current items.
        LoadSuits(REFERENCE_CODE_SUITS, url, {listSuits ->
            if (listSuits != null && !listSuits.isEmpty()) {
                mListSuits = listSuits
                // New suits are appended, so successive calls grow the same list rather than
                // replacing it.
                mListRvSuitsItems.addAll(mListSuits!!)
                // On the first response the adapter is still null, so this safe call does nothing
                // and the adapter is created just below.
                mRvSuitsAdapter?.updateData(mListRvSuitsItems)

                // Creating the adapter here, not in onCreate, means the grid's span lookup cannot
                // run before an adapter exists.
                if (mRvSuitsAdapter == null) {
                    mRvSuitsAdapter = RvSuitsAdapter(mListRvSuitsItems)
                    mRvSuits?.adapter = mRvSuitsAdapter
                    mRvSuitsAdapter?.notifyDataSetChanged()

                }
                mRvSuitsAdapter!!.updateData(mListRvSuitsItems)
                mCount = 0
            }
        })
    }



    /**
     * adType 1 brings back the local suit tray, and 2 reopens the men/women styles dialog; any
     * other value only prints a line.
     */
    private fun adCallBack() {
        when (adType) {
            1 ->
                mRvSuitsLocal?.visibility = View.VISIBLE
            2 -> showStylesSelectionDialog()
            else -> println("Fallback")
        }
    }


}
