/*
 * Lets the user lay face-style stickers such as hair, beards, lips and lenses over a photo passed
 * in by path, then saves the combined picture. onCreate loads and sizes the photo and wires a
 * men/women toggle that swaps the category strip. A category tap fills the style grid and sets
 * mKeyValue; a style tap calls addSticker, which either swaps the bitmap of an existing sticker
 * with the same key or adds a new NewStickerView. The selected sticker, held in mNewStickerView,
 * is shared by the alpha slider, the touch and close handlers and the paint and erase results
 * handled in onActivityResult. Saving copies the photo container's drawing cache, writes it with
 * SaveBitmapTask and broadcasts the resulting path before finishing.
 */
package com.telrania.traditionalsuit.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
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

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask
import com.telrania.traditionalsuit.view.NewStickerView
import com.squareup.picasso.Picasso

class MachoActivity : Activity() {

    /**
     * Container sized to the loaded photo; its drawing cache is what gets saved, so stickers
     * outside it are cut off.
     */
    private var mFlSave: FrameLayout? = null
    /**
     * Previously highlighted icon and label for changeClickedImageColor. They start as detached
     * views so the first highlight call has something to reset.
     */
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null
    /**
     * Set to 1 by the men button and 2 by the women button; adCallBack maps it to the category set
     * to show.
     */
    private var adType: Int = 0

    /**
     * Screen size in pixels, with the action bar height taken off the height; both bound the photo
     * in setBitmap and size the list cells.
     */
    private var mDisplayWidth: Int = 0
    private var mDisplayHeight: Int = 0

    private var mRvMachoCategory: RecyclerView? = null
    private var mRvMachoCategoryAdapter: RvMachoCategoryAdapter? = null
    /**
     * Category icons per mode: index 0 for men, index 1 for women, five entries each, kept in the
     * same order as mArrNames.
     */
    private val mArrIcons = arrayOf(
        intArrayOf(
            R.drawable.ic_men_hair, R.drawable.ic_men_mustache,
            R.drawable.ic_men_beard, R.drawable.ic_women_brow,
            R.drawable.ic_women_lens
        ),
        intArrayOf(
            R.drawable.ic_women_hair, R.drawable.ic_women_lips,
            R.drawable.ic_women_lens, R.drawable.ic_women_brow,
            R.drawable.ic_women_lashes
        )
    )
    /**
     * Category labels parallel to mArrIcons. RvMachoCategoryAdapter tells the modes apart by
     * whether index 1 is "Lips".
     */
    private val mArrNames = arrayOf(
        arrayOf("Hair", "Mustache", "Beard", "Eye Brows", "Lens"),
        arrayOf("Hair", "Lips", "Lens", "Eye Brows", "Eye Lashes")
    )

    private var mRvMachoSubCategory: RecyclerView? = null
    private var mRvMachoSubCategoryAdapter: RvMachoSubCategoryAdapter? = null
    /**
     * Style drawables indexed as [mode][category], so mArrImages[1][1] holds the lips styles shown
     * when the women Lips category is tapped.
     */
    private val mArrImages = arrayOf(
        arrayOf(
            intArrayOf(
                R.drawable.image_styles_men_hair_01, R.drawable.image_styles_men_hair_02,
                R.drawable.image_styles_men_hair_03, R.drawable.image_styles_men_hair_04,
                R.drawable.image_styles_men_hair_05, R.drawable.image_styles_men_hair_06,
                R.drawable.image_styles_men_hair_07, R.drawable.image_styles_men_hair_08,
                R.drawable.image_styles_men_hair_09, R.drawable.image_styles_men_hair_010,
                R.drawable.image_styles_men_hair_011, R.drawable.image_styles_men_hair_012,
                R.drawable.image_styles_men_hair_013, R.drawable.image_styles_men_hair_014,
                R.drawable.image_styles_men_hair_015, R.drawable.image_styles_men_hair_016,
                R.drawable.image_styles_men_hair_017, R.drawable.image_styles_men_hair_018,
                R.drawable.image_styles_men_hair_019, R.drawable.image_styles_men_hair_020,
                R.drawable.image_styles_men_hair_021
            ),
            intArrayOf(
                R.drawable.image_styles_men_mustache_01,
                R.drawable.image_styles_men_mustache_02, R.drawable.image_styles_men_mustache_03,
                R.drawable.image_styles_men_mustache_04, R.drawable.image_styles_men_mustache_05,
                R.drawable.image_styles_men_mustache_06, R.drawable.image_styles_men_mustache_07,
                R.drawable.image_styles_men_mustache_08, R.drawable.image_styles_men_mustache_09,
                R.drawable.image_styles_men_mustache_010, R.drawable.image_styles_men_mustache_011,
                R.drawable.image_styles_men_mustache_012, R.drawable.image_styles_men_mustache_013,
                R.drawable.image_styles_men_mustache_014, R.drawable.image_styles_men_mustache_015,
                R.drawable.image_styles_men_mustache_016, R.drawable.image_styles_men_mustache_017,
                R.drawable.image_styles_men_mustache_018, R.drawable.image_styles_men_mustache_019,
                R.drawable.image_styles_men_mustache_020
            ),
            intArrayOf(
                R.drawable.image_styles_men_beard_01,
                R.drawable.image_styles_men_beard_02, R.drawable.image_styles_men_beard_03,
                R.drawable.image_styles_men_beard_04, R.drawable.image_styles_men_beard_05,
                R.drawable.image_styles_men_beard_06, R.drawable.image_styles_men_beard_07,
                R.drawable.image_styles_men_beard_08, R.drawable.image_styles_men_beard_09,
                R.drawable.image_styles_men_beard_010, R.drawable.image_styles_men_beard_011,
                R.drawable.image_styles_men_beard_012, R.drawable.image_styles_men_beard_013,
                R.drawable.image_styles_men_beard_014, R.drawable.image_styles_men_beard_015,
                R.drawable.image_styles_men_beard_016
            ),
            intArrayOf(
                R.drawable.image_macho_men_brows_01,
                R.drawable.image_macho_men_brows_02, R.drawable.image_macho_men_brows_03,
                R.drawable.image_macho_men_brows_04, R.drawable.image_macho_men_brows_05,
                R.drawable.image_macho_men_brows_06, R.drawable.image_macho_men_brows_07,
                R.drawable.image_macho_men_brows_08, R.drawable.image_macho_men_brows_09,
                R.drawable.image_macho_men_brows_010
            ),
            intArrayOf(
                R.drawable.image_macho_men_lens_01,
                R.drawable.image_macho_men_lens_02, R.drawable.image_macho_men_lens_03,
                R.drawable.image_macho_men_lens_04, R.drawable.image_macho_men_lens_05,
                R.drawable.image_macho_men_lens_06, R.drawable.image_macho_men_lens_07,
                R.drawable.image_macho_men_lens_08, R.drawable.image_macho_men_lens_09,
                R.drawable.image_macho_men_lens_010, R.drawable.image_macho_men_lens_011,
                R.drawable.image_macho_men_lens_012, R.drawable.image_macho_men_lens_013,
                R.drawable.image_macho_men_lens_014
            )
        ), arrayOf(
            intArrayOf(
                R.drawable.image_styles_women_hair_01,
                R.drawable.image_styles_women_hair_02, R.drawable.image_styles_women_hair_03,
                R.drawable.image_styles_women_hair_04, R.drawable.image_styles_women_hair_05,
                R.drawable.image_styles_women_hair_06, R.drawable.image_styles_women_hair_07,
                R.drawable.image_styles_women_hair_08, R.drawable.image_styles_women_hair_09,
                R.drawable.image_styles_women_hair_010, R.drawable.image_styles_women_hair_011,
                R.drawable.image_styles_women_hair_012, R.drawable.image_styles_women_hair_013,
                R.drawable.image_styles_women_hair_014, R.drawable.image_styles_women_hair_015,
                R.drawable.image_styles_women_hair_016, R.drawable.image_styles_women_hair_017,
                R.drawable.image_styles_women_hair_018, R.drawable.image_styles_women_hair_019,
                R.drawable.image_styles_women_hair_020, R.drawable.image_styles_women_hair_021,
                R.drawable.image_styles_women_hair_022, R.drawable.image_styles_women_hair_023,
                R.drawable.image_styles_women_hair_024, R.drawable.image_styles_women_hair_025,
                R.drawable.image_styles_women_hair_026, R.drawable.image_styles_women_hair_027,
                R.drawable.image_styles_women_hair_028, R.drawable.image_styles_women_hair_029,
                R.drawable.image_styles_women_hair_030
            ),
            intArrayOf(
                R.drawable.image_macho_women_lips_01,
                R.drawable.image_macho_women_lips_02, R.drawable.image_macho_women_lips_03,
                R.drawable.image_macho_women_lips_04, R.drawable.image_macho_women_lips_05,
                R.drawable.image_macho_women_lips_06, R.drawable.image_macho_women_lips_07,
                R.drawable.image_macho_women_lips_08, R.drawable.image_macho_women_lips_09,
                R.drawable.image_macho_women_lips_010, R.drawable.image_macho_women_lips_011,
                R.drawable.image_macho_women_lips_012, R.drawable.image_macho_women_lips_013,
                R.drawable.image_macho_women_lips_014, R.drawable.image_macho_women_lips_015,
                R.drawable.image_macho_women_lips_016, R.drawable.image_macho_women_lips_017,
                R.drawable.image_macho_women_lips_018
            ),
            intArrayOf(
                R.drawable.image_styles_women_lens_01,
                R.drawable.image_styles_women_lens_02, R.drawable.image_styles_women_lens_03,
                R.drawable.image_styles_women_lens_04, R.drawable.image_styles_women_lens_05,
                R.drawable.image_styles_women_lens_06, R.drawable.image_styles_women_lens_07,
                R.drawable.image_styles_women_lens_08, R.drawable.image_styles_women_lens_09,
                R.drawable.image_styles_women_lens_010, R.drawable.image_styles_women_lens_011
            ),
            intArrayOf(
                R.drawable.image_styles_women_brows_01,
                R.drawable.image_styles_women_brows_02, R.drawable.image_styles_women_brows_03,
                R.drawable.image_styles_women_brows_04, R.drawable.image_styles_women_brows_05,
                R.drawable.image_styles_women_brows_06, R.drawable.image_styles_women_brows_07,
                R.drawable.image_styles_women_brows_08, R.drawable.image_styles_women_brows_09,
                R.drawable.image_styles_women_brows_010, R.drawable.image_styles_women_brows_011,
                R.drawable.image_styles_women_brows_012, R.drawable.image_styles_women_brows_013,
                R.drawable.image_styles_women_brows_014, R.drawable.image_styles_women_brows_015,
                R.drawable.image_styles_women_brows_016, R.drawable.image_styles_women_brows_017
            ),
            intArrayOf(
                R.drawable.image_macho_women_lashes_01,
                R.drawable.image_macho_women_lashes_02, R.drawable.image_macho_women_lashes_03,
                R.drawable.image_macho_women_lashes_04, R.drawable.image_macho_women_lashes_05,
                R.drawable.image_macho_women_lashes_06, R.drawable.image_macho_women_lashes_07,
                R.drawable.image_macho_women_lashes_08, R.drawable.image_macho_women_lashes_09,
                R.drawable.image_macho_women_lashes_010, R.drawable.image_macho_women_lashes_011,
                R.drawable.image_macho_women_lashes_012, R.drawable.image_macho_women_lashes_013,
                R.drawable.image_macho_women_lashes_014, R.drawable.image_macho_women_lashes_015,
                R.drawable.image_macho_women_lashes_016
            )
        )
    )

    /**
     * Help overlay, shown automatically once before the first sticker is added and again through
     * the help button.
     */
    private var mImageHelp: ImageView? = null
    /**
     * Row holding the alpha slider; shown whenever a sticker is selected and hidden when none
     * remain or the mode changes.
     */
    private var mLlSbAlpha: LinearLayout? = null
    private var mSbAlpha: SeekBar? = null

    /**
     * The currently selected sticker: the target of slider changes and of bitmaps returned from
     * the paint and erase screens.
     */
    private var mNewStickerView: NewStickerView? = null
    /**
     * Holds only NewStickerView children; every loop in this class casts each child to that type.
     */
    private var mFlStickers: FrameLayout? = null
    /**
     * Panel around the style grid; shown when a category is chosen and hidden after a style is
     * picked or the mode changes.
     */
    private var mFlMacho: FrameLayout? = null
    /**
     * Key of the category last opened, copied into each new sticker so addSticker can find
     * stickers of the same category.
     */
    private var mKeyValue: String? = null

    private var mSelectedColor = 0
    private var mIsMenMode = true
    /**
     * Holds the most recently started save task, whether from Done, erase or paint, so onDestroy
     * can cancel it.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature has to be requested before setContentView, otherwise the framework
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        }

        setContentView(R.layout.activity_macho)

        // Any exception in setup is only printed, leaving the screen partly wired rather than
        // closing it.
        try {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            mDisplayWidth = displayMetrics.widthPixels
            // The action bar height is removed so a photo sized to this height leaves room for the
            // bottom strip, whose cells are one action bar high.
            mDisplayHeight = displayMetrics.heightPixels - getActionBarHeight()

            mIvPrev = ImageView(this)
            mTvPrev = TextView(this)

            mSelectedColor = ContextCompat.getColor(this, R.color.colorPrimary)

            mFlSave = findViewById(R.id.fl_save)

            // Without a path no photo is loaded and mFlSave keeps its layout size.
            val imagePath = intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)
            if (imagePath != null) {
                setBitmap(imagePath)
            }

            mRvMachoCategory = findViewById(R.id.rv_macho_category)
            mRvMachoCategory?.layoutManager = LinearLayoutManager(this, LinearLayout.HORIZONTAL, false)
            // The strip starts with the men categories, matching the men button highlighted below.
            setRvMachoCategoryAdapter(0)

            mRvMachoSubCategory = findViewById(R.id.rv_macho_sub_category)
            // Two columns; each cell in RvMachoSubCategoryAdapter is half the screen width.
            mRvMachoSubCategory?.layoutManager = GridLayoutManager(this, 2)
            mFlMacho = findViewById(R.id.fl_macho)
            findViewById<View>(R.id.image_hide).setOnClickListener {
                mFlMacho?.visibility = View.GONE
            }

            mFlStickers = findViewById(R.id.fl_stickers)

            mImageHelp = findViewById(R.id.image_help)
            mImageHelp?.setOnClickListener { mImageHelp?.visibility = View.GONE }
            findViewById<View>(R.id.image_sticker_help).setOnClickListener { mImageHelp?.visibility = View.VISIBLE }

            mLlSbAlpha = findViewById(R.id.ll_sb_alpha)
            mSbAlpha = findViewById(R.id.sb_alpha)
            // SRC_ATOP tints the bar and thumb in the primary color while keeping their shapes.
            mSbAlpha?.progressDrawable?.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
            mSbAlpha?.thumb?.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP)
            mSbAlpha?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Progress is passed straight on as the sticker's alpha. Setting progress from
                // code elsewhere also lands here and writes the same value back.
                override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                    if (mNewStickerView != null) {
                        mNewStickerView?.bitmapAlpha = progressValue
                    }
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            findViewById<View>(R.id.image_sb_back).setOnClickListener { mLlSbAlpha?.visibility = View.GONE }

            val imageMen = findViewById<ImageView>(R.id.image_men)
            val imageWomen = findViewById<ImageView>(R.id.image_women)

            val textMen = findViewById<TextView>(R.id.text_men)
            val textWomen = findViewById<TextView>(R.id.text_women)

            // mIvPrev and mTvPrev must exist before this first call, since changeClickedImageColor
            // dereferences them with !!.
            changeClickedImageColor(imageMen, textMen, resources.getColor(R.color.white), resources.getColor(R.color.black))

            // Switching modes hides the style grid and slider and reloads the category strip, but
            // stickers already placed stay on the photo.
            findViewById<View>(R.id.ll_men).setOnClickListener {
                mIsMenMode = true
                mFlMacho?.visibility = View.GONE
                changeClickedImageColor(imageMen, textMen, resources.getColor(R.color.white), resources.getColor(R.color.black))
                mLlSbAlpha?.visibility = View.GONE
                adType = 1
                adCallBack()
            }
            findViewById<View>(R.id.ll_women).setOnClickListener {
                mIsMenMode = false
                mFlMacho?.visibility = View.GONE
                changeClickedImageColor(imageWomen, textWomen, resources.getColor(R.color.white), resources.getColor(R.color.black))
                mLlSbAlpha?.visibility = View.GONE
                adType = 2
                adCallBack()
            }

            // Selection borders are cleared first so they do not appear in the captured image.
            findViewById<View>(R.id.image_done).setOnClickListener {
                val size = mFlStickers?.childCount!!
                for (i in 0 until size) {
                    val newStickerView = mFlStickers?.getChildAt(i) as NewStickerView
                    if (newStickerView.borderVisibility) {
                        newStickerView.borderVisibility = false
                    }
                }

                // Enabling the cache lets drawingCache render the container with the photo and all
                // stickers.
                mFlSave?.isDrawingCacheEnabled = true

                mSaveBitmapTask = SaveBitmapTask(this@MachoActivity, object : SaveBitmapTask.SavingFinishedListener {
                    override fun onSavingFinished(path: String?) {
                        // The saved path goes out as a local broadcast with
                        // CategoriesActivity.ACTION_NOTIFY_DONE before this screen closes.
                        val intent = Intent(CategoriesActivity.ACTION_NOTIFY_DONE)
                        intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, path)
                        LocalBroadcastManager.getInstance(this@MachoActivity).sendBroadcast(intent)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAfterTransition()
                        } else {
                            finish()
                        }
                    }
                })
                // Bitmap.createBitmap copies the cache because disabling it on the next line
                // releases the cached bitmap. If no cache could be built, the task receives null.
                mSaveBitmapTask?.execute(mFlSave?.drawingCache?.let { Bitmap.createBitmap(it) })
                mFlSave?.isDrawingCacheEnabled = false
            }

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
        // Only the task in mSaveBitmapTask is cancelled; starting an erase or paint save replaces
        // the reference to an earlier one.
        if (mSaveBitmapTask != null && !mSaveBitmapTask?.isCancelled!!) {
            mSaveBitmapTask?.cancel(true)
        }
        // Detaching the adapters drops the references they hold to this activity's inner classes.
        mRvMachoCategory?.adapter = null
        mRvMachoSubCategory?.adapter = null
        super.onDestroy()
    }

    /**
     * Back always asks for confirmation; the dialog cannot be dismissed by tapping outside, only
     * by its buttons.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit!")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton("Exit") { _, i ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition()
                } else {
                    finish()
                }
            }
            .setNegativeButton("Cancel") { dialogInterface, i -> dialogInterface.cancel() }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes return an edited image file; the decoded bitmap replaces the one on
        // mNewStickerView, the sticker currently selected, not a sticker tracked per request.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_STICKER_PAINT_ACTIVITY) {
                val path = data.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)

                if (mNewStickerView != null && path != null) {
                    mNewStickerView?.bitmap = BitmapFactory.decodeFile(path)
                }
            }

            if (requestCode == REQUEST_CODE_ERASE_CROP_ACTIVITY) {
                val path = data.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)

                if (mNewStickerView != null && path != null) {
                    mNewStickerView?.bitmap = BitmapFactory.decodeFile(path)
                }
            }

        }

    }

    /**
     * adapterType 0 gives men categories and 1 women. A fresh adapter is built each time, so the
     * previous highlight in mViewPosition is lost.
     */
    private fun setRvMachoCategoryAdapter(adapterType: Int) {
        if (mRvMachoCategoryAdapter != null) {
            mRvMachoCategoryAdapter = null
        }
        mRvMachoCategoryAdapter = RvMachoCategoryAdapter(
            mArrIcons[adapterType],
            mArrNames[adapterType]
        )
        mRvMachoCategory?.adapter = mRvMachoCategoryAdapter
    }

    /**
     * type comes from the category adapter and position is the tapped category; for example women
     * Lens (type 1, position 2) gives key "7".
     */
    private fun setRvMachoSubCategoryAdapter(type: Int, position: Int) {
        // Women categories use keys offset by 5 so they never collide with men categories
        mKeyValue = (if (type == 0) "" + position else "" + (position + 5))
        if (mRvMachoSubCategoryAdapter != null) {
            mRvMachoSubCategoryAdapter = null
        }
        // Opening a category shows the style panel hidden earlier by a pick, a mode switch or the
        // hide button.
        mFlMacho!!.visibility = View.VISIBLE
        mRvMachoSubCategoryAdapter = RvMachoSubCategoryAdapter(mArrImages[type][position])
        mRvMachoSubCategory?.adapter = mRvMachoSubCategoryAdapter
    }

    /**
     * Searches the sticker layer for children whose keyValue matches mKeyValue, ignoring case, and
     * remembers the last match, which is the topmost one.
     */
    private fun addSticker(bitmap: Bitmap) {

        mFlMacho!!.visibility = View.GONE
        var isSame = false
        // With keys "3", "4" and "7" to "9", a third pick of the same category replaces the newest
        // of the existing pair instead of adding another.
        var lastMatchIndex = 0
        var count = 0
        for (i in 0 until mFlStickers!!.childCount) {
            if ((mFlStickers!!.getChildAt(i) as NewStickerView).keyValue.equals(mKeyValue, ignoreCase = true)) {
                count++
                lastMatchIndex = i
            }
        }
        // Single items are replaced once one exists; paired items (brows, lens, lashes) once two exist
        when(mKeyValue) {
            "0" -> isSame = count == 1
            "1" -> isSame = count == 1
            "2" -> isSame = count == 1
            "3" -> isSame = count >= 2
            "4" -> isSame = count >= 2
            "5" -> isSame = count == 1
            "6" -> isSame = count == 1
            "7" -> isSame = count >= 2
            "8" -> isSame = count >= 2
            "9" -> isSame = count >= 2
        }

        // Either way the resource bitmap is halved with integer division, so a 401 by 300 image
        // becomes 200 by 150.
        if (isSame) {
            (mFlStickers!!.getChildAt(lastMatchIndex) as NewStickerView).bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, false)
        } else {
            // helpNeeded flips to false after the first new sticker, so the overlay appears on its
            // own only once per activity instance.
            if (helpNeeded) {
                mImageHelp!!.visibility = View.VISIBLE
                helpNeeded = !helpNeeded
            }
            val newStickerView = NewStickerView(this@MachoActivity)
            newStickerView.bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, false)
            newStickerView.keyValue = mKeyValue
            // Each sticker forwards its button and touch events to the activity handlers below.
            newStickerView.setListener(object: NewStickerView.StickerActionListener {
                override fun onEraseButtonClick(newStickerView: NewStickerView) {
                    this@MachoActivity.onStickerEraseClick(newStickerView)
                }

                override fun onFlipButtonClick(newStickerView: NewStickerView) {

                }

                override fun onCloseButtonClick(newStickerView: NewStickerView) {
                    this@MachoActivity.onStickerCloseClick(newStickerView)
                }

                override fun onPaintButtonClick(newStickerView: NewStickerView) {
                    this@MachoActivity.onStickerPaintClick(newStickerView)
                }

                override fun onTouch(newStickerView: NewStickerView) {
                    this@MachoActivity.onStickerTouch(newStickerView)
                }

            })

            // Only the newest sticker is left with a visible border, as the single selection.
            for (i in 0 until mFlStickers!!.childCount) {
                val otherStickerView = mFlStickers!!.getChildAt(i) as NewStickerView
                if (otherStickerView.borderVisibility) {
                    otherStickerView.borderVisibility = false
                }
            }

            mFlStickers!!.addView(newStickerView)
            mNewStickerView = newStickerView
            if (mLlSbAlpha!!.visibility == View.GONE) {
                mLlSbAlpha!!.visibility = View.VISIBLE
            }
            // Moves the slider to the new sticker's own alpha, which also sends that value back
            // through onProgressChanged.
            mSbAlpha!!.progress = mNewStickerView?.bitmapAlpha!!
        }
    }

    /**
     * Writes the sticker bitmap to a file first, then opens EraseCropActivity in sticker mode on
     * that path; the edited image comes back through onActivityResult with code 4.
     */
    private fun onStickerEraseClick(stickerView: NewStickerView) {
        mSaveBitmapTask = SaveBitmapTask(this, object : SaveBitmapTask.SavingFinishedListener {
            override fun onSavingFinished(path: String?) {
                startActivityForResult(
                        Intent(this@MachoActivity, EraseCropActivity::class.java)
                                .putExtra("android.intent.extra.STICKER_MODE", true)
                                .putExtra(MainActivity.EXTRA_IMAGE_PATH, path),
                        REQUEST_CODE_ERASE_CROP_ACTIVITY
                )
            }
        }).apply { execute(stickerView.bitmap) }
    }

    /**
     * After removal the topmost remaining sticker becomes selected with its border and alpha
     * shown; with none left the selection is cleared and the slider hidden.
     */
    private fun onStickerCloseClick(stickerView: NewStickerView) {
        mFlStickers!!.removeView(stickerView)

        if (mFlStickers!!.childCount > 0) {
            val newStickerView = mFlStickers!!.getChildAt(mFlStickers!!.childCount - 1) as NewStickerView
            newStickerView.borderVisibility = true
            if (mLlSbAlpha!!.visibility == View.GONE) {
                mLlSbAlpha!!.visibility = View.VISIBLE
            }
            mNewStickerView = newStickerView
            mSbAlpha!!.progress = newStickerView.bitmapAlpha
        } else {
            mNewStickerView = null
            if (mLlSbAlpha!!.visibility == View.VISIBLE) {
                mLlSbAlpha!!.visibility = View.GONE
            }
        }
    }

    /**
     * Same file-then-launch sequence as erasing, but opens StickerPaintActivity and expects code 3
     * back.
     */
    private fun onStickerPaintClick(stickerView: NewStickerView) {
        mSaveBitmapTask = SaveBitmapTask(this, object : SaveBitmapTask.SavingFinishedListener {
            override fun onSavingFinished(path: String?) {
                startActivityForResult(
                        Intent(this@MachoActivity, StickerPaintActivity::class.java)
                                .putExtra(MainActivity.EXTRA_IMAGE_PATH, path)
                        , REQUEST_CODE_STICKER_PAINT_ACTIVITY
                )
            }
        }).apply { execute(stickerView.bitmap) }
    }

    /**
     * Keeps a single selection: all borders are cleared, then the touched sticker gets the border
     * and drives the slider.
     */
    private fun onStickerTouch(stickerView: NewStickerView) {
        for (i in 0 until mFlStickers!!.childCount) {
            val newStickerView = mFlStickers!!.getChildAt(i) as NewStickerView
            if (newStickerView.borderVisibility) {
                newStickerView.borderVisibility = false
            }
        }

        mNewStickerView = stickerView
        mNewStickerView?.borderVisibility = true
        if (mLlSbAlpha!!.visibility == View.GONE) {
            mLlSbAlpha!!.visibility = View.VISIBLE
        }
        mSbAlpha!!.progress = stickerView.bitmapAlpha
    }

    /**
     * The photo is scaled to fit the display bounds, and mFlSave is resized to exactly its size
     * and centered, so the saved capture has the photo's dimensions. Running out of memory or
     * failing to load closes the screen.
     */
    private fun setBitmap(imagePath: String) {
        try {
            val bitmap = BitmapResizer().resizeBitmap(imagePath, mDisplayWidth, mDisplayHeight)
            val layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
            layoutParams.gravity = Gravity.CENTER
            mFlSave!!.layoutParams = layoutParams
            findViewById<ImageView>(R.id.image_main).setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            finish()
        }
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or 0 when the theme does not define it.
     */
    private fun getActionBarHeight(): Int {
        val tv = TypedValue()
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }
        return 0
    }

    /**
     * Resets the previous icon and label to 0.8 scale and the unfocused color, then marks the new
     * pair with focused_bg, focusedColor on the icon, colorPrimary on the label and a 250 ms grow
     * to 0.9. The men/women buttons and the category items share this one previous pair, so
     * highlighting a category un-highlights the mode button.
     */
    private fun changeClickedImageColor(ivNew: ImageView, tvNew: TextView, focusedColor: Int, unfocusedColor: Int) {
        mIvPrev!!.setBackgroundResource(0)
        mIvPrev!!.scaleX = 0.8f
        mIvPrev!!.scaleY = 0.8f
        mTvPrev!!.scaleX = 0.8f
        mTvPrev!!.scaleY = 0.8f

        mIvPrev!!.setColorFilter(unfocusedColor)
        mTvPrev!!.setTextColor(unfocusedColor)

        ivNew.setBackgroundResource(R.drawable.focused_bg)
        ivNew.setColorFilter(focusedColor)
        tvNew.setTextColor(resources.getColor(R.color.colorPrimary))

        ivNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        tvNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()

        mIvPrev = ivNew
        mTvPrev = tvNew
    }

    /**
     * adType 1 loads the men categories and 2 the women categories; any other value only prints to
     * standard output.
     */
    private fun adCallBack() {
        when (adType) {
            1 -> setRvMachoCategoryAdapter(0)
            2 -> setRvMachoCategoryAdapter(1)
            else -> println("Fallback")
        }
    }

    /**
     * Shows one mode's categories and remembers the tapped position in mViewPosition so the
     * highlight can be reapplied when items are rebound.
     */
    private inner class RvMachoCategoryAdapter(
        private val mArrIcons: IntArray,
        private val mArrNames: Array<String>
    ) : RecyclerView.Adapter<RvMachoCategoryAdapter.ViewHolder>() {

        private var mViewPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_rv_bg_category, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.mImageBgCategory.setImageResource(mArrIcons[position])
            holder.mTextBgCategory.text = mArrNames[position]
            holder.mLlBgCategory.setOnClickListener {
                if (holder.adapterPosition >= 0) {
                    // The mode is worked out from the names: the women set has "Lips" at index 1,
                    // the men set has "Mustache", so men give type 0 and women type 1.
                    setRvMachoSubCategoryAdapter(if (mArrNames[1].equals("Lips", ignoreCase = true)) {
                                1
                            } else 0, holder.adapterPosition)
                    mViewPosition = holder.adapterPosition
                    // Rebinding all items lets the check below run changeClickedImageColor on the
                    // newly chosen item.
                    notifyDataSetChanged()
                }
            }

            if (mViewPosition == position) {
                changeClickedImageColor(holder.mImageBgCategory, holder.mTextBgCategory, resources.getColor(R.color.white), resources.getColor(R.color.black))
            }
        }

        override fun getItemCount(): Int {
            return mArrIcons.size
        }

        internal inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mLlBgCategory: LinearLayout = itemView.findViewById(R.id.ll_bg_category)
            val mImageBgCategory: ImageView = itemView.findViewById(R.id.image_bg_category)
            val mTextBgCategory: TextView = itemView.findViewById(R.id.text_bg_category)

            init {
                mTextBgCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                // Here mArrNames is the adapter's own list of five names, so each item is one
                // fifth of the screen wide, for example 216 px on a 1080 px display, and one
                // action bar high.
                mLlBgCategory.layoutParams = ViewGroup.LayoutParams(mDisplayWidth / mArrNames.size, getActionBarHeight())
            }

        }
    }

    /**
     * Grid of style thumbnails for one category; tapping a thumbnail decodes the full resource and
     * passes it to addSticker.
     */
    private inner class RvMachoSubCategoryAdapter(
        private val mArrImages: IntArray
    ) : RecyclerView.Adapter<RvMachoSubCategoryAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(ImageView(this@MachoActivity))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Picasso loads the thumbnail off the main thread with a spinner placeholder, while
            // the click decodes the full resource synchronously.
            Picasso.get().load(mArrImages[position]).placeholder(R.drawable.progspin).into(holder.mImage)
            holder.mImage.setOnClickListener {
                // The position is -1 while the item is being removed or laid out again.
                if (holder.adapterPosition < 0) return@setOnClickListener
                addSticker(
                    BitmapFactory.decodeResource(
                        resources,
                        mArrImages[holder.adapterPosition]
                    )
                )
            }
        }

        override fun getItemCount(): Int {
            return mArrImages.size
        }

        inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mImage: ImageView = itemView as ImageView

            init {
                // Each cell is half the screen wide and 120 dp high with 5 dp margins; at a
                // density of 3 that is 360 px high with 15 px margins.
                val params = ViewGroup.MarginLayoutParams(mDisplayWidth / 2, convertDpToPx(120).toInt())
                params.setMargins(convertDpToPx(5).toInt(), convertDpToPx(5).toInt(), convertDpToPx(5).toInt(), convertDpToPx(5).toInt())
                mImage.layoutParams = params
            }

            private fun convertDpToPx(dp: Int): Float {
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)
            }
        }
    }

    companion object {
        /**
         * Request codes that tell paint results from erase results in onActivityResult.
         */
        private const val REQUEST_CODE_STICKER_PAINT_ACTIVITY = 3
        private const val REQUEST_CODE_ERASE_CROP_ACTIVITY = 4
    }

    /**
     * True until the first new sticker is added, which shows the help overlay once.
     */
    var helpNeeded = true

}
