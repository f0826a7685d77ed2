/*
 * Hosts a FreeCropView that loads an image from a path extra and lets the user reset, rotate,
 * flip, blur and crop it. Toolbar taps go through onCropMainCategoryClick, which highlights one
 * category and forwards the action to the view. Blur is refused with a toast until the view
 * reports the image as cropped. When the view calls onCompleted, SaveBitmapTask saves the bitmap
 * and passes its path to EraseCropActivity, and this activity finishes. The task is kept in a
 * field so that onDestroy can cancel it.
 */
package com.telrania.traditionalsuit.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask
import com.telrania.traditionalsuit.view.FreeCropView

/**
 * Registers itself as the view's ImageTouchListener, which is how the finished bitmap comes back
 * through onCompleted.
 */
class FreeCropActivity : Activity(), FreeCropView.ImageTouchListener {

   
    private var mFreeCropView: FreeCropView? = null

    
    private var mImageReset: ImageView? = null
    
    private var mImageRotate: ImageView? = null
    
    private var mImageFlip: ImageView? = null
    
    private var mImageBlur: ImageView? = null
    
    private var mImageCrop: ImageView? = null

    
    private var mTextReset: TextView? = null
    
    private var mTextRotate: TextView? = null
    
    private var mTextFlip: TextView? = null
    
    private var mTextBlur: TextView? = null
    
    private var mTextCrop: TextView? = null
    
    private var mImageInstruction: ImageView? = null

    
    private var mSbBlur: SeekBar? = null

    /**
     * Tint for the highlighted toolbar icon and label, and for the blur bar's track and thumb.
     */
    private var mActivatedColor: Int = 0

    /**
     * Tint applied to every toolbar item that is not highlighted.
     */
    private var mDeactivatedColor: Int = 0

    private var mIntent: Intent? = null

    
    /**
     * Held only so that onDestroy can cancel a save still in flight.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestFeature must run before setContentView, or the window rejects it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        }

        setContentView(R.layout.activity_free_crop)

        mActivatedColor = resources.getColor(R.color.colorPrimary)
        mDeactivatedColor = resources.getColor(R.color.black)

        mImageReset = findViewById(R.id.image_reset)
        mImageRotate = findViewById(R.id.image_rotate)
        mImageFlip = findViewById(R.id.image_flip)
        mImageBlur = findViewById(R.id.image_blur)
        mImageCrop = findViewById(R.id.image_crop)

        mTextReset = findViewById(R.id.text_reset)
        mTextRotate = findViewById(R.id.text_rotate)
        mTextFlip = findViewById(R.id.text_flip)
        mTextBlur = findViewById(R.id.text_blur)
        mTextCrop = findViewById(R.id.text_crop)

        // No case matches -1, so all five icons and labels start in the deactivated color.
        setColorFilterForMainCategory(-1)

        mImageInstruction = findViewById(R.id.image_instruction)
        if (mImageInstruction != null) {
            // The instruction overlay hides itself on the first tap.
            mImageInstruction!!.setOnClickListener { mImageInstruction?.visibility = View.GONE }
        }

        mFreeCropView = findViewById(R.id.fcv)
        if (mFreeCropView != null) {
            mFreeCropView!!.setListener(instance)
        }

        // Without a path the activity finishes, but onCreate still goes on to set up the blur bar,
        // because finish does not return early.
        val imagePath = intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)
        if (imagePath != null) {
            if (mFreeCropView != null)
                mFreeCropView!!.setOriginalBitmap(imagePath)
        } else {
            finish()
        }

        mSbBlur = findViewById(R.id.sb_blur)
        if (mSbBlur != null) {
            mSbBlur!!.progressDrawable?.setColorFilter(mActivatedColor, PorterDuff.Mode.SRC_ATOP)
        }

        if (mSbBlur != null) {
            mSbBlur!!.thumb?.setColorFilter(mActivatedColor, PorterDuff.Mode.SRC_ATOP)
        }

        mSbBlur?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Calls from setting progress in code land here as well, because fromUser is never
                // checked. Progress 0 is ignored, so dragging to the far left leaves the last blur
                // in place.
                if (mFreeCropView != null && mFreeCropView!!.isImageCropped) {
                    if (progress > 0) {
                        if (mFreeCropView != null)
                            mFreeCropView!!.setBlur(progress)
                    }
                } else {
                    showToast()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Asks for confirmation instead of leaving at once; the dialog cannot be cancelled from
     * outside, so one of the two buttons must be chosen.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit!")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton(
                "Exit"
            ) { dialog, which ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition()
                } else {
                    finish()
                }
            }
            .setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Cancels a pending save with interruption allowed, so it does not keep running after the
     * screen is gone.
     */
    override fun onDestroy() {
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask!!.cancel(true)
            }
        }
        super.onDestroy()
    }

    /**
     * Each branch highlights its position, 1 to 5, and delegates to the crop view. The blur bar is
     * hidden first, so it stays visible only when the blur branch reopens it.
     */
    fun onCropMainCategoryClick(view: View) {
        mSbBlur!!.visibility = View.GONE
        when (view.id) {
            R.id.ll_reset -> {
                setColorFilterForMainCategory(1)
                mFreeCropView!!.onResetClick()
            }
            R.id.ll_rotate -> {
                setColorFilterForMainCategory(2)
                mFreeCropView!!.onRotateClick()
            }
            R.id.ll_flip -> {
                setColorFilterForMainCategory(3)
                mFreeCropView!!.onFlipClick()
            }
            R.id.ll_blur -> {
                setColorFilterForMainCategory(4)
                // Blur always restarts at 40. If the bar already sat at 40, setting its progress
                // fires no change event, so the direct setBlur call still applies the value.
                if (mFreeCropView!!.isImageCropped) {  mSbBlur!!.visibility = View.VISIBLE
                    mSbBlur!!.progress = 40
                    mFreeCropView!!.setBlur(40)
                } else {
                    showToast()
                }
            }
            R.id.ll_crop -> {
                setColorFilterForMainCategory(5)
                mFreeCropView!!.onCropClick()
            }
        }
    }

    /**
     * Returns this activity; it is used as the view's listener and as the Intent context inside
     * the save callback.
     */
    private val instance: FreeCropActivity
        get() = this@FreeCropActivity

    private fun showToast() {
        Toast.makeText(this, "Please Crop the Image...", Toast.LENGTH_SHORT).show()
    }

    /**
     * Every item is reset to the deactivated color first, so at most one is highlighted. For
     * example, 4 colors only the blur icon and label, and any value outside 1 to 5 leaves all of
     * them dark. It depends on every view having been found in onCreate, because each one is
     * dereferenced with !!.
     */
    private fun setColorFilterForMainCategory(viewPosition: Int) {
        mImageReset!!.setColorFilter(mDeactivatedColor)
        mImageRotate!!.setColorFilter(mDeactivatedColor)
        mImageFlip!!.setColorFilter(mDeactivatedColor)
        mImageBlur!!.setColorFilter(mDeactivatedColor)
        mImageCrop!!.setColorFilter(mDeactivatedColor)
        mTextReset!!.setTextColor(mDeactivatedColor)
        mTextRotate!!.setTextColor(mDeactivatedColor)
        mTextFlip!!.setTextColor(mDeactivatedColor)
        mTextBlur!!.setTextColor(mDeactivatedColor)
        mTextCrop!!.setTextColor(mDeactivatedColor)
        when (viewPosition) {
            1 -> {
                mImageReset!!.setColorFilter(mActivatedColor)
                mTextReset!!.setTextColor(mActivatedColor)
            }
            2 -> {
                mImageRotate!!.setColorFilter(mActivatedColor)
                mTextRotate!!.setTextColor(mActivatedColor)
            }
            3 -> {
                mImageFlip!!.setColorFilter(mActivatedColor)
                mTextFlip!!.setTextColor(mActivatedColor)
            }
            4 -> {
                mImageBlur!!.setColorFilter(mActivatedColor)
                mTextBlur!!.setTextColor(mActivatedColor)
            }
            5 -> {
                mImageCrop!!.setColorFilter(mActivatedColor)
                mTextCrop!!.setTextColor(mActivatedColor)
            }
        }
    }

    /**
     * Finishing after startActivity removes this screen from the back stack, so Back from the
     * erase screen does not return here.
     */
    override fun onCompleted(bitmap: Bitmap) {
        // Save the cropped bitmap, then hand its path to the erase screen
        mSaveBitmapTask = SaveBitmapTask(this) { path ->
            mIntent = Intent(instance, EraseCropActivity::class.java)
            mIntent!!.putExtra(MainActivity.EXTRA_IMAGE_PATH, path)
            startActivity(mIntent)
            finish()
        }

        // The save runs asynchronously; the path reaches the callback above only when the task
        // completes.
        mSaveBitmapTask!!.execute(bitmap)
    }
}
