/*
 * Builds an editable photo frame from the template list in FramesActivity.thirdtypeLayout, lets
 * the user fill its slots with pictures from a gallery picker, and saves the composed result.
 * onCreate starts LoadJsonandUpdateUIThirdTypeTemplate, which fetches every template image off the
 * main thread and then adds shape, slot, mask and decoration views to container, scaled to the
 * screen width. Each picked image becomes a SandboxView that can be dragged, pinch-scaled and
 * rotated, and AsynTaskAfterOnActivity places it in the slot whose id is in viewId. Saving
 * snapshots container and hands it to SaveBitmapTask, whose callback broadcasts the file path and
 * finishes.
 */
package com.telrania.traditionalsuit.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.Utils.CustomImagePickerComponents
import com.telrania.traditionalsuit.Utils.MaskableFrameLayout
import com.telrania.traditionalsuit.Utils.ResizeImage
import com.telrania.traditionalsuit.Utils.SquareLayout
import com.telrania.traditionalsuit.Utils.TouchManager
import com.telrania.traditionalsuit.Vector2D
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask
import com.telrania.traditionalsuit.json.pojo.ThirdtypeTemplatePojo
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.skydoves.elasticviews.ElasticImageView

import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * The activity itself listens to touches and clicks on the slot frames. positionX and positionY
 * carry the last touch point from onTouch into onClick, and scaleX, scaleY and viewId carry state
 * from template building into image placement.
 */
class FrameEditActivity : AppCompatActivity(), View.OnTouchListener, View.OnClickListener {

    companion object {
        private const val REQUEST_CODE_READ_PERMISSION = 3
        /**
         * Path of a local image file that slot views decode whenever the fetched template image
         * for them is null. It lives in the companion, so every instance shares it, and it is only
         * read in this file.
         */
        var mPath: String? = null
        /**
         * Shared loader used by doInBackground for synchronous fetches; onCreate stores the
         * singleton here and initialises it with the default configuration before the template
         * task is started.
         */
        private var imageLoader: ImageLoader? = null
    }

    /**
     * Id of the last slot the user tapped, written by onClick and by SandboxView.onTouch. Image
     * placement in AsynTaskAfterOnActivity goes by viewId, not by this value.
     */
    private var ClickedViewId: Int = 0
    private var thirdtypeTemplateList: ArrayList<ThirdtypeTemplatePojo>? = null
    /**
     * Switched on when any user_blur shape layer is built; from then on every picked image also
     * paints a blurred copy as a slot background. onPreExecute resets it before a rebuild.
     */
    var blurthird = false
    var bg_image = false
    var context: Context? = null
    private var sandbox = false
    /**
     * Last touch point in the touched view's own coordinates. onTouch writes it on ACTION_DOWN and
     * SandboxView.onTouch on every event of a listed view; onClick reads it to sample the pixel
     * under the finger.
     */
    private var positionX = 0
    private var positionY = 0
    var layoutParams1: RelativeLayout.LayoutParams? = null
    var layoutParams2: RelativeLayout.LayoutParams? = null
    /**
     * Template-to-screen factors, set per template in onPostExecute and applied to every layer's
     * x, y, width and height before rounding to pixels.
     */
    private var scaleX = 0f
    private var scaleY = 0f
    var pathh: String? = null
    private var selectedImagePath: String? = null
    var save: ElasticImageView? = null
    /**
     * Id of the slot that the next picked image goes into. Building sets it to each SandboxView as
     * it is created, so it starts at the last one, and AsynTaskAfterOnActivity moves it to the
     * view it has just added.
     */
    private var viewId = 0
    /**
     * Ids of user_ shape frames; onClick uses membership here to decide whether to sample the
     * tapped pixel.
     */
    private val NormalViewIds: MutableList<Int> = ArrayList()
    /**
     * Ids of every SandboxView created, from the template or from a pick; SandboxView.onTouch only
     * records the tap point and clicked id for views listed here.
     */
    private val SandboxViewIds: MutableList<Int> = ArrayList()
    /**
     * Ids of static colour shapes and bg_ image frames; a click on one of these only logs.
     */
    private val NormalViewIdsnew: MutableList<Int> = ArrayList()

    var back: ElasticImageView? = null
    private var mFinalBitmap: Bitmap? = null

    private var displaywidth = 0
    private var dpAsPixels = 0
    var adContainer: RelativeLayout? = null

    var container: RelativeLayout? = null

    private val REQUEST_CODE_PICKER = 1010
    /**
     * Bitmap decoded from the last picked image. AsynTaskAfterOnActivity reads it from this field
     * in onPostExecute and works on copies when blurring.
     */
    private var mCurrentBitmap: Bitmap? = null
    /**
     * Kept so that onDestroy can cancel a save that is still running.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null
    var resizeImage: ResizeImage? = null

    /**
     * Opens the picker with a fresh configuration; the chosen images come back to the
     * imagePickerLauncher callback, not to onActivityResult.
     */
    fun previewGallery() {
        imagePickerLauncher.launch(createConfig())
    }
    val images = ArrayList<Image>()
    /**
     * For each picked image it decodes a bitmap through resizeImage, passing the screen width plus
     * 200 pixels, then runs AsynTaskAfterOnActivity to place it. An OutOfMemoryError is an Error
     * rather than an Exception, so it needs its own catch; both kinds are reported with a toast
     * instead of ending the activity.
     */
    private val imagePickerLauncher: ImagePickerLauncher = registerImagePicker { result: List<Image> ->
        images.clear()
        images.addAll(result)
        for (image in images) {
            try {
                // resizeImage is assigned in onCreate, which runs before any picker result can be
                // delivered, so the non-null assertion holds here.
                mCurrentBitmap = resizeImage!!.getBitmap(image.path, displaywidth + 200)

                AsynTaskAfterOnActivity().execute()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Installs CustomImagePickerComponents in the library's global holder on every launch,
     * replacing whatever components were set there before, then builds a config with the camera
     * tile enabled, a DONE toolbar button and a black arrow.
     */
    private fun createConfig(): ImagePickerConfig {
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))
        return ImagePickerConfig {
            toolbarDoneButtonText = "DONE"
            isShowCamera = true
            arrowColor = getResources().getColor(R.color.black)
        }
    }

    /**
     * Order matters here: views and the screen width are read first, context is set before the
     * template task is constructed because that task builds its ProgressDialog from context in its
     * initialiser, and the ImageLoader is initialised before the task's background fetch uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_edit)
        resizeImage = ResizeImage(this@FrameEditActivity)
        container = findViewById(R.id.container)
        back = findViewById(R.id.back)
        save = findViewById(R.id.save)
        adContainer = findViewById(R.id.native_ad_container)

        // displaywidth, the full screen width in pixels, is the size every template is fitted to;
        // the container never grows beyond it in either direction.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        dpAsPixels = (10 * resources.displayMetrics.density).toInt()
        displaywidth = dm.widthPixels
        var width = dm.widthPixels

        context = this@FrameEditActivity
        imageLoader = ImageLoader.getInstance()
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context))

        // The template list is read from a static field of FramesActivity. With a network but a
        // null list, no task runs and nothing is shown; without a network only the toast appears.
        thirdtypeTemplateList = FramesActivity.thirdtypeLayout
        if (isNetworkAvailable()) {
            if(thirdtypeTemplateList!=null) {
                LoadJsonandUpdateUIThirdTypeTemplate().execute()
            }
        } else {
            Toast.makeText(context, "Plz Check your internet connection", Toast.LENGTH_SHORT)
                .show()
        }
        // The back arrow sets RESULT_CANCELED explicitly and closes at once; the system back key
        // goes through the confirmation in onBackPressed instead.
        back?.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }


        // Each tap creates a new SaveBitmapTask and replaces the stored reference. Its callback
        // broadcasts the saved path with CategoriesActivity.ACTION_NOTIFY_DONE and
        // MainActivity.EXTRA_IMAGE_PATH, then sets RESULT_OK and finishes.
        save?.setOnClickListener {
            mSaveBitmapTask =
                SaveBitmapTask(this) { picPath ->
                    val intent = Intent(CategoriesActivity.ACTION_NOTIFY_DONE)
                    intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, picPath)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    setResult(RESULT_OK)
                    finish()
                }

            try {
                // The snapshot comes from the drawing cache: caching is enabled, the cache bitmap
                // is copied with Bitmap.createBitmap while it is still valid, and only then is
                // caching disabled, which releases the cache. The task receives the copy, or null
                // when there was no cache.
                container?.setDrawingCacheEnabled(true)
                mSaveBitmapTask!!.execute(container?.getDrawingCache()?.let { Bitmap.createBitmap(it) })
                if (container != null) {
                    container?.setDrawingCacheEnabled(false)
                }
            }catch (ex:NullPointerException){
                ex.printStackTrace()
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // The gallery button opens the picker directly; the permission result handler below opens
        // it only after a read grant.
        findViewById<View>(R.id.gallery).setOnClickListener {
            previewGallery()
        }
    }

    /**
     * Returns false at the first permission not granted and true only when all are granted; an
     * empty array gives true.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestForPermissions(permissions: Array<String>, permission: Int) {
        ActivityCompat.requestPermissions(this, permissions, permission)
    }

    /**
     * Only REQUEST_CODE_READ_PERMISSION opens the picker, and only when the first result is a
     * grant; denials, empty results and other codes do nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            when (requestCode) {
                REQUEST_CODE_READ_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    previewGallery()
            }


    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Requests cancellation, with interruption, of the stored save task before the activity is
     * torn down; a task already cancelled is left alone.
     */
    override fun onDestroy() {
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) mSaveBitmapTask!!.cancel(true)
        }
        super.onDestroy()
    }

    /**
     * Treats a missing active network as offline; otherwise the answer is the network's own
     * isConnected flag.
     */
    private fun isNetworkAvailable(): Boolean {

        val connectivityManager=getSystemService(CONNECTIVITY_SERVICE)as ConnectivityManager
        val activeNetworkInfo =connectivityManager .activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Installed on user_ shape frames. It always consumes the event, so the frame's own click
     * detection never runs and clicks come only from performClick here. ACTION_DOWN records the
     * point in the view's coordinates; ACTION_UP clicks when the finger moved at most 5 pixels on
     * each axis, so onClick finds positionX and positionY already set. A user_blur frame has no
     * click listener, so performClick does nothing for it.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {

        super.onTouchEvent(event)
        val action = event.action
        when (action and MotionEvent.ACTION_MASK)
        {
            MotionEvent.ACTION_DOWN ->
            {
                positionX=event.x.toInt()
                positionY=event.y.toInt()

            }
            MotionEvent.ACTION_UP ->{

                val endX=event.x
                val endY=event.y
                if (isAClick(positionX.toFloat(), endX, positionY.toFloat(), endY))
                {
                    view.performClick()
                }

            }

        }

        return true
    }


    /**
     * Movement of exactly 5 pixels still counts as a click. Example: down at (100, 40) and up at
     * (104, 45) differ by 4 and 5, a click; up at (106, 40) differs by 6 in x, not a click.
     */
    private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean
    {
        val differenceX=Math.abs(startX - endX)
        val differenceY=Math.abs(startY - endY)
        return !(differenceX > 5 || differenceY > 5)
    }

    /**
     * Handles taps on shape frames and bg_ frames, classified by which id list holds the view. For
     * a user_ frame it renders the frame into its drawing cache and reads the pixel at the last
     * down point; the bounds check keeps getPixel from throwing, and a point on or past an edge
     * leaves ClickedViewId unchanged.
     */
    override fun onClick(view: View) {
        var newclick = false
        var normalclick = false
        if (view.tag != null) {
            val tag = Integer.parseInt(view.tag.toString())
        }
        for (normalViewId in NormalViewIds) {
            if (normalViewId == view.id) {
                normalclick = true
                break
            }
        }
        for (staticViewId in NormalViewIdsnew) {
            if (staticViewId == view.id) {
                newclick = true
                break
            }
        }
        if (normalclick) {
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            val bmp = view.drawingCache
            if (positionX > 0 && positionY > 0 && positionX < view.width && positionY < view.height) if (bmp!!.getPixel(
                    positionX,
                    positionY
                ) == Color.GRAY
            ) {
                ClickedViewId = view.id
            } else {
                ClickedViewId = view.id
            }
            // destroyDrawingCache can already release the cache bitmap, so the isRecycled check
            // keeps recycle from running twice on it.
            view.destroyDrawingCache()
            if (bmp != null && !bmp.isRecycled) {
                bmp.recycle()
            }
        }
        // Static colour shapes and bg_ frames only log the tap; they never become a target for
        // picked images.
        if (newclick) {
            println("Robinnn Touch new Up")
        }
    }

    // Builds the template views for every loaded template.
    inner class LoadJsonandUpdateUIThirdTypeTemplate : AsyncTask<Void, Void, Void>() {

        /**
         * Scratch bitmaps shared across layers of this task: subimagemaskurlbmp holds the current
         * group's bg_ image, while imagemaskurlbmp and imageurlbmp are overwritten by each mask_
         * lookup and each plain image lookup.
         */
        var subimagemaskurlbmp: Bitmap? = null
        var subimageurlbmp: Bitmap? = null
        var imageurlbmp: Bitmap? = null
        var imagemaskurlbmp: Bitmap? = null
        /**
         * Template images by URL, fetched in doInBackground so that onPostExecute only builds views.
         */
        private val loadedImages = HashMap<String, Bitmap?>()

        /**
         * Created when the task object is constructed, so context must already be set; onCreate
         * assigns it before starting the task.
         */
        var progressBar: ProgressDialog?  = ProgressDialog(context)

        /**
         * When the activity is finishing, neither the dialog nor the reset of blurthird and
         * bg_image happens.
         */
        override fun onPreExecute() {
            if(!isFinishing) {
                progressBar!!.setTitle("Creating...")
                progressBar!!.setCancelable(false)
                progressBar!!.setMessage("please wait..!")
                progressBar!!.setIcon(R.mipmap.ic_launcher)
                progressBar!!.show()

                blurthird = false
                bg_image = false
            }
        }

        override fun doInBackground(vararg params: Void?): Void? {

            var startTime = System.currentTimeMillis()
            // Holds the background thread for about two seconds while the dialog shows, then
            // fetches every template image here. View building happens afterwards in
            // onPostExecute on the main thread.
            while (System.currentTimeMillis() - startTime < 2000) {

            }
            // Every layer's src and every sublayer's imageSrc is fetched, whatever the layer type,
            // under the same baseurl plus path key that onPostExecute builds; the two must stay in
            // step or lookups miss and slots fall back to mPath. containsKey also remembers failed
            // loads stored as null, so a repeated path is fetched once. Example: two layers both
            // using frames/a.png cause one fetch.
            for (template in thirdtypeTemplateList!!) {
                for (layer in template.layersArrayList.orEmpty()) {
                    for (src in listOfNotNull(layer.src) + layer.subLayersArrayList.orEmpty().mapNotNull { it.imageSrc }) {
                        val url = FramesActivity.baseurl + src
                        if (!loadedImages.containsKey(url)) loadedImages[url] = imageLoader!!.loadImageSync(url)
                    }
                }
            }
            return null
        }

        /**
         * Runs on the main thread and builds every view in layer order, so later layers are added
         * on top of earlier ones. The whole loop sits in one try: an exception no inner handler
         * catches, such as a colour Color.parseColor rejects, stops all remaining layers and
         * templates, though the dialog is still dismissed below. With several templates, each
         * resizes container again and the last size stays.
         */
        @SuppressLint("WrongThread")
        override fun onPostExecute(aVoid: Void?) {
            val sdk = Build.VERSION.SDK_INT
            try {
                // Holds the first of the two params objects made for the current template.
                // container ends up with layoutParams2, so this one stays free, and bg_ image
                // layers reuse it so their frames span the whole container.
                var layoutParams: RelativeLayout.LayoutParams?=null

                for (i in 0 until thirdtypeTemplateList!!.size) {
                    // Square template: both factors are displaywidth / width. Example: a 1080 x
                    // 1080 template on a 720-pixel screen gives 0.667 for both and a 720 x 720
                    // container.
                    if (thirdtypeTemplateList!![i].width == thirdtypeTemplateList!![i].height) {
                        scaleX = displaywidth / thirdtypeTemplateList!![i].width.toFloat()
                        scaleY = displaywidth / thirdtypeTemplateList!![i].height.toFloat()
                        layoutParams =
                            RelativeLayout.LayoutParams(displaywidth, displaywidth)
                        layoutParams!!.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        container!!.layoutParams = layoutParams
                        val layoutParams2 = RelativeLayout.LayoutParams(
                            displaywidth, displaywidth
                        )
                        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        container!!.layoutParams = layoutParams2
                        this@FrameEditActivity.layoutParams1 = layoutParams
                        this@FrameEditActivity.layoutParams2 = layoutParams2
                    } else if (thirdtypeTemplateList!![i].width < thirdtypeTemplateList!![i].height) {
                        val i2 = thirdtypeTemplateList!![i].width.toFloat()
                        val i3 = thirdtypeTemplateList!![i].height.toFloat()
                        val f=i2/i3

                        scaleY = displaywidth / thirdtypeTemplateList!![i].height.toFloat()
                        scaleX = displaywidth * f / thirdtypeTemplateList!![i].width.toFloat()
                        layoutParams = RelativeLayout.LayoutParams(
                            (displaywidth * f).toInt(), displaywidth
                        )
                        layoutParams!!.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        container!!.layoutParams = layoutParams

                        val layoutParams2 = RelativeLayout.LayoutParams(
                            (displaywidth * f).toInt(), displaywidth
                        )
                        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        container!!.layoutParams = layoutParams2
                        this@FrameEditActivity.layoutParams1 = layoutParams
                        this@FrameEditActivity.layoutParams2 = layoutParams2
                    } else if (thirdtypeTemplateList!![i].width > thirdtypeTemplateList!![i].height) {
                        val i3 = thirdtypeTemplateList!![i].height.toFloat()
                        val i2 = thirdtypeTemplateList!![i].width.toFloat()
                        val f=i3/i2
                        scaleY = displaywidth * f / thirdtypeTemplateList!![i].height.toFloat()
                        scaleX = displaywidth / thirdtypeTemplateList!![i].width.toFloat()
                        layoutParams = RelativeLayout.LayoutParams(
                            displaywidth, (displaywidth * f).toInt()
                        )
                        layoutParams!!.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        container!!.layoutParams = layoutParams
                        val layoutParams2 = RelativeLayout.LayoutParams(
                            displaywidth, (displaywidth * f).toInt()
                        )
                        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        container!!.layoutParams = layoutParams2
                        this@FrameEditActivity.layoutParams1 = layoutParams
                        this@FrameEditActivity.layoutParams2 = layoutParams2
                    }
                    // Only templates of type group are built. Each layer is tested against every
                    // branch below in turn, and its type and name prefix decide which one applies.
                    if (thirdtypeTemplateList!![i].type.equals("group", ignoreCase = true)) {
                        var i1 = 0
                        val j = thirdtypeTemplateList!![i].layersArrayList.size
                        while (i1 < j) {
                            if (thirdtypeTemplateList!![i].layersArrayList[i1].type.equals(
                                    "shape",
                                    ignoreCase = true
                                )
                            ) {
                                // Layer rectangles are scaled and rounded to whole pixels.
                                // Example: x = 150 at scale 0.6 gives a left margin of 90, while a
                                // width of 0.8 units at 0.6 rounds to 0.
                                val Xvalue = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].x * scaleX
                                )
                                val Yvalue = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].y * scaleY
                                )
                                val width = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].width * scaleX
                                )
                                val height = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].height * scaleY
                                )
                                // The colour string has 0x replaced by # for Color.parseColor; for
                                // example 0xFF336699 becomes #FF336699. A string parseColor
                                // rejects throws into the outer catch and ends the build.
                                val color = thirdtypeTemplateList!![i].layersArrayList[i1].color
                                val Acolor = color.replace("0x", "#")

                                // user_ shapes become gray slot frames whose ids go into
                                // NormalViewIds; shapes without that prefix, in the last branch,
                                // become static frames in their own colour whose ids go into
                                // NormalViewIdsnew.
                                if (thirdtypeTemplateList!![i].layersArrayList[i1].name.startsWith(
                                        "user_", ignoreCase = false
                                    )
                                ) {
                                    // A user_blur frame gets the touch listener but no click
                                    // listener, so its taps never reach onClick; building one also
                                    // turns blurthird on for every later image placement, in any
                                    // slot.
                                    if (thirdtypeTemplateList!![i].layersArrayList[i1].name.startsWith(
                                            "user_blur", ignoreCase = false
                                        )
                                    ) {
                                        blurthird = true
                                        val frameLayout = FrameLayout(context!!)
                                        val layoutparams = RelativeLayout.LayoutParams(width, height)
                                        layoutparams.leftMargin = Xvalue
                                        layoutparams.topMargin = Yvalue
                                        frameLayout.layoutParams = layoutparams
                                        frameLayout.setOnTouchListener(this@FrameEditActivity)
                                        val newViewId = View.generateViewId()
                                        frameLayout.id = newViewId
                                        NormalViewIds.add(newViewId)
                                        frameLayout.setBackgroundColor(Color.GRAY)
                                        container!!.addView(frameLayout)

                                    } else {
                                        val frameLayout = FrameLayout(context!!)
                                        val layoutparams = RelativeLayout.LayoutParams(width, height)
                                        layoutparams.leftMargin = Xvalue
                                        layoutparams.topMargin = Yvalue
                                        frameLayout.layoutParams = layoutparams
                                        frameLayout.setOnTouchListener(this@FrameEditActivity)
                                        frameLayout.setOnClickListener(this@FrameEditActivity)
                                        val newViewId = View.generateViewId()
                                        frameLayout.id = newViewId
                                        NormalViewIds.add(newViewId)
                                        frameLayout.setBackgroundColor(Color.GRAY)
                                        container!!.addView(frameLayout)
                                    }
                                } else {
                                    val frameLayout = FrameLayout(context!!)
                                    val layoutparams = RelativeLayout.LayoutParams(width, height)
                                    layoutparams.leftMargin = Xvalue
                                    layoutparams.topMargin = Yvalue
                                    frameLayout.layoutParams = layoutparams
                                    frameLayout.setOnClickListener(this@FrameEditActivity)
                                    val newViewId = View.generateViewId()
                                    frameLayout.id = newViewId
                                    NormalViewIdsnew.add(newViewId)
                                    frameLayout.setBackgroundColor(Color.parseColor(Acolor))
                                    container!!.addView(frameLayout)
                                }
                            }

                            if (thirdtypeTemplateList!![i].layersArrayList[i1].type.equals(
                                    "group",
                                    ignoreCase = true
                                )
                            ) {
                                // These are vars because, in the multi-sublayer branch, non-image
                                // sublayers overwrite them with their own rectangles.
                                var XValue: Int
                                var YValue: Int
                                var width: Int
                                var height: Int
                                var imageurl: String?=null
                                subimagemaskurlbmp = null
                                XValue = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].x * scaleX
                                )
                                YValue = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].y * scaleY
                                )
                                width = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].width * scaleX
                                )
                                height = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].height * scaleY
                                )
                                // With exactly one sublayer, a bg_ image becomes a movable slot
                                // and a mask_ sublayer becomes a masked slot. One name cannot
                                // start with both prefixes, so a lone mask_ sublayer never has a
                                // bg_ bitmap to draw.
                                if (thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList.size == 1) {
                                    for (ncount in 0 until thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList.size) {
                                        if (thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[ncount].type.equals(
                                                "image", ignoreCase = true
                                            ) && thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[ncount].name.startsWith(
                                                "bg_", ignoreCase = false
                                            )
                                        ) {
                                            imageurl = FramesActivity.baseurl + thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[ncount].imageSrc
                                            // StrictMode exists from API 9, hence the version
                                            // check. The image was fetched in doInBackground.
                                            if (sdk > Build.VERSION_CODES.FROYO) {
                                                try {
                                                    val policy = StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build()
                                                    StrictMode.setThreadPolicy(policy)
                                                    // The fetched image is null when loading failed, and
                                                    // the SandboxView then falls back to the file at
                                                    // mPath. If that also decodes to null, the non-null
                                                    // Bitmap parameter throws and the catch skips this
                                                    // slot.
                                                    subimagemaskurlbmp=loadedImages[imageurl]
                                                    val frameLayout = FrameLayout(context!!)
                                                    val layoutparams = RelativeLayout.LayoutParams(width, height)
                                                    layoutparams.leftMargin = XValue
                                                    layoutparams.topMargin = YValue
                                                    frameLayout.layoutParams = layoutparams
                                                    val sandboxView = if (subimagemaskurlbmp == null) {
                                                        SandboxView(context, BitmapFactory.decodeFile(mPath))
                                                    } else {
                                                        // The bg_ image is scaled to the slot size so it
                                                        // fills the slot before any gesture.
                                                        // createScaledBitmap throws for a width or height of
                                                        // 0, and the catch then skips this slot.
                                                        SandboxView(context, Bitmap.createScaledBitmap(subimagemaskurlbmp!!, width, height, false))
                                                    }
                                                    // Frame and SandboxView get the same id.
                                                    // findViewById checks a parent before its children,
                                                    // so a later lookup of viewId finds the frame, and
                                                    // AsynTaskAfterOnActivity handles it as a frame
                                                    // slot.
                                                    val newViewId = View.generateViewId()
                                                    viewId = newViewId
                                                    sandboxView.id = newViewId
                                                    SandboxViewIds.add(newViewId)
                                                    frameLayout.id = newViewId
                                                    frameLayout.removeAllViews()
                                                    frameLayout.addView(sandboxView)
                                                    container!!.addView(frameLayout)
                                                } catch (e: Exception) {
                                                    Log.i("TAG", "onPostExecute: 1 is null")
                                                }
                                            }
                                        }
                                        if (thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[ncount].name.startsWith(
                                                "mask_", ignoreCase = false
                                            )
                                        ) {
                                            imageurl = FramesActivity.baseurl + thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[ncount].imageSrc
                                            if (sdk > Build.VERSION_CODES.FROYO) {
                                                val policy = StrictMode.ThreadPolicy.Builder()
                                                    .permitAll().build()
                                                StrictMode.setThreadPolicy(policy)
                                                // subimagemaskurlbmp is cleared for each group, so
                                                // a mask_ sublayer draws its own group's bg_
                                                // bitmap, or mPath when the group has none.
                                                imagemaskurlbmp=loadedImages[imageurl]
                                                try {
                                                    // SquareLayout wraps the masked slot. When the two
                                                    // factors compare exactly equal it is given the full
                                                    // displaywidth square; otherwise it takes the slot's
                                                    // own rectangle. The masked frame inside always gets
                                                    // the slot rectangle as its margins.
                                                    val squareLayout = SquareLayout(context)
                                                    if (scaleX == scaleY) {
                                                        squareLayout.layoutParams = FrameLayout.LayoutParams(displaywidth, displaywidth)
                                                    } else {
                                                        val squareparams = FrameLayout.LayoutParams(width, height)
                                                        squareparams.leftMargin = XValue
                                                        squareparams.topMargin = YValue
                                                        squareLayout.layoutParams = squareparams
                                                    }
                                                    val layoutparams = FrameLayout.LayoutParams(width, height)
                                                    layoutparams.leftMargin = XValue
                                                    layoutparams.topMargin = YValue
                                                    // Inflated without attaching, so squareLayout only
                                                    // supplies layout params; the MaskableFrameLayout is
                                                    // put into squareLayout by hand further down.
                                                    val maskableFrameLayout = layoutInflater.inflate(R.layout.maskableframelayout, squareLayout, false)
                                                        .findViewById<MaskableFrameLayout>(R.id.maskimage)
                                                    maskableFrameLayout.layoutParams = layoutparams
                                                    try {
                                                        maskableFrameLayout.setMask(BitmapDrawable(imagemaskurlbmp))
                                                    } catch (e: Exception) {
                                                        Log.i("TAG", "onPostExecute: 5 is null")
                                                    }
                                                    val sandboxView = if (subimagemaskurlbmp == null) {
                                                        SandboxView(context, BitmapFactory.decodeFile(mPath))
                                                    } else {
                                                        SandboxView(context, Bitmap.createScaledBitmap(subimagemaskurlbmp!!, width, height, false))
                                                    }
                                                    val newViewId = View.generateViewId()
                                                    viewId = newViewId
                                                    // Only the SandboxView carries the new id here, so a
                                                    // later lookup of viewId finds the SandboxView
                                                    // itself and AsynTaskAfterOnActivity takes its
                                                    // SandboxView branch.
                                                    sandboxView.id = newViewId
                                                    SandboxViewIds.add(newViewId)
                                                    maskableFrameLayout.removeAllViews()
                                                    maskableFrameLayout.addView(sandboxView)
                                                    squareLayout.removeAllViews()
                                                    squareLayout.addView(maskableFrameLayout)
                                                    container!!.addView(squareLayout)
                                                } catch (e: Exception) {
                                                    Log.i("TAG", "onPostExecute: 1 is null")
                                                    Toast.makeText(context, "exception10" + e.message, Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // With several sublayers they are handled in list order: a bg_
                                    // image only stores its bitmap, a mask_ image builds the slot
                                    // with whatever bg_ bitmap is stored at that moment, and other
                                    // sublayers become fixed decorations. Example: sublayers
                                    // mask_a then bg_b give a slot filled from mPath, while bg_b
                                    // then mask_a fill it with bg_b.
                                    for (scount in 0 until thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList.size) {
                                        if (thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].type.equals(
                                                "image", ignoreCase = true
                                            )
                                        ) {
                                            if (thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].name.startsWith(
                                                    "bg_", ignoreCase = false
                                                )
                                            ) {
                                                imageurl = FramesActivity.baseurl + thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].imageSrc
                                                if (sdk > Build.VERSION_CODES.FROYO) {
                                                    try {
                                                        val policy = StrictMode.ThreadPolicy.Builder()
                                                            .permitAll().build()
                                                        StrictMode.setThreadPolicy(policy)
                                                        subimagemaskurlbmp=loadedImages[imageurl]
                                                    } catch (e: Exception) {
                                                        Log.i("TAG", "onPostExecute: 1 is null")
                                                        Toast.makeText(context, "exception10" + e.message, Toast.LENGTH_SHORT).show()
                                                    }
                                                }
                                            }
                                            if (thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].name.startsWith(
                                                    "mask_", ignoreCase = false
                                                )
                                            ) {
                                                imageurl = FramesActivity.baseurl + thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].imageSrc
                                                if (sdk > Build.VERSION_CODES.FROYO) {
                                                    val policy = StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build()
                                                    StrictMode.setThreadPolicy(policy)
                                                    imagemaskurlbmp=loadedImages[imageurl]
                                                    try {
                                                        val squareLayout = SquareLayout(context)
                                                        if (scaleX == scaleY) {
                                                            squareLayout.layoutParams = FrameLayout.LayoutParams(displaywidth, displaywidth)
                                                        } else {
                                                            val squareparams = FrameLayout.LayoutParams(width, height)
                                                            squareparams.leftMargin = XValue
                                                            squareparams.topMargin = YValue
                                                            squareLayout.layoutParams = squareparams
                                                        }
                                                        val layoutparams = FrameLayout.LayoutParams(width, height)
                                                        layoutparams.leftMargin = XValue
                                                        layoutparams.topMargin = YValue
                                                        // Here inflate attaches the layout to squareLayout
                                                        // and returns squareLayout; removeAllViews further
                                                        // down clears what it attached before the mask view
                                                        // is added back directly.
                                                        val maskableFrameLayout = LayoutInflater.from(this@FrameEditActivity)
                                                            .inflate(R.layout.maskableframelayout, squareLayout)
                                                            .findViewById<MaskableFrameLayout>(R.id.maskimage)
                                                        maskableFrameLayout.layoutParams = layoutparams
                                                        try {
                                                            maskableFrameLayout.setMask(BitmapDrawable(imagemaskurlbmp))
                                                        } catch (e: Exception) {
                                                            Log.i("TAG", "onPostExecute: 5 is null")
                                                        }
                                                        val sandboxView = if (subimagemaskurlbmp != null) {
                                                            SandboxView(context, Bitmap.createScaledBitmap(subimagemaskurlbmp!!, width, height, false))
                                                        } else {
                                                            SandboxView(context, BitmapFactory.decodeFile(mPath))
                                                        }
                                                        val newViewId = View.generateViewId()
                                                        viewId = newViewId
                                                        sandboxView.id = newViewId
                                                        SandboxViewIds.add(newViewId)
                                                        maskableFrameLayout.removeAllViews()
                                                        maskableFrameLayout.addView(sandboxView)
                                                        squareLayout.removeAllViews()
                                                        squareLayout.addView(maskableFrameLayout)
                                                        container!!.addView(squareLayout)
                                                    } catch (e: Exception) {
                                                        Log.i("TAG", "onPostExecute: 1 is null")
                                                    }
                                                }
                                            }
                                        } else {
                                            // A non-image sublayer overwrites XValue, YValue,
                                            // width and height with its own scaled rectangle.
                                            // Those values stay for the rest of this group's
                                            // sublayers, so a mask_ sublayer listed after it is
                                            // placed and sized with this rectangle.
                                            XValue = Math.round(
                                                thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].x * scaleX
                                            )
                                            YValue = Math.round(
                                                thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].y * scaleY
                                            )
                                            width = Math.round(
                                                thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].width * scaleX
                                            )
                                            height = Math.round(
                                                thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].height * scaleY
                                            )
                                            imageurl = FramesActivity.baseurl + thirdtypeTemplateList!![i].layersArrayList[i1].subLayersArrayList[scount].imageSrc

                                            if (sdk > Build.VERSION_CODES.FROYO) {
                                                val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                                                StrictMode.setThreadPolicy(policy)
                                                imageurlbmp=loadedImages[imageurl]
                                                // A decoration is added only when its image was
                                                // fetched; a null bitmap adds nothing. Decorations
                                                // get no listeners, so touches pass through them to
                                                // the views below.
                                                if (imageurlbmp != null) {
                                                    try {
                                                        val decorFrame = FrameLayout(context!!)
                                                        val layoutparams =
                                                            FrameLayout.LayoutParams(
                                                                width,
                                                                height
                                                            )
                                                        layoutparams.leftMargin = XValue
                                                        layoutparams.topMargin = YValue
                                                        decorFrame.layoutParams =layoutparams
                                                        decorFrame.background =
                                                            BitmapDrawable(imageurlbmp);
                                                        container!!.addView(decorFrame)
                                                    } catch (e: Exception) {
                                                        Log.i("TAG", "onPostExecute: 1 is null")
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A user_ image layer becomes a movable slot at the layer's own size,
                            // but its fetched bitmap is passed unscaled, unlike group slots, so
                            // its drawn size follows the image's own pixels.
                            if (thirdtypeTemplateList!![i].layersArrayList[i1].type.equals(
                                    "image",
                                    ignoreCase = true
                                ) && thirdtypeTemplateList!![i].layersArrayList[i1].name.startsWith(
                                    "user_", ignoreCase = false
                                )
                            ) {
                                val XValue = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].x * scaleX
                                )
                                val YValue = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].y * scaleY
                                )
                                val width = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].width * scaleX
                                )
                                val height = Math.round(
                                    thirdtypeTemplateList!![i].layersArrayList[i1].height * scaleY
                                )
                                val imageurl = FramesActivity.baseurl + thirdtypeTemplateList!![i].layersArrayList[i1].src
                                if (sdk > Build.VERSION_CODES.FROYO) {
                                    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                                    StrictMode.setThreadPolicy(policy)
                                    imageurlbmp=loadedImages[imageurl]
                                    try {
                                        val frameLayout = FrameLayout(context!!)
                                        val layoutparams = FrameLayout.LayoutParams(width, height)
                                        layoutparams.leftMargin = XValue
                                        layoutparams.topMargin = YValue
                                        frameLayout.layoutParams = layoutparams
                                        val sandboxView = if (imageurlbmp != null) {
                                            SandboxView(context, imageurlbmp!!)
                                        } else {
                                            SandboxView(context, BitmapFactory.decodeFile(mPath))
                                        }
                                        val newViewId = View.generateViewId()
                                        viewId = newViewId
                                        sandboxView.id = newViewId
                                        SandboxViewIds.add(newViewId)
                                        // Frame and SandboxView share the id, as in the single bg_
                                        // group slot, so viewId resolves to the frame.
                                        frameLayout.id = newViewId
                                        frameLayout.removeAllViews()
                                        frameLayout.addView(sandboxView)
                                        container!!.addView(frameLayout)
                                    } catch (e: Exception) {
                                        Log.i("TAG", "onPostExecute: 1 is null")
                                    }
                                }
                            }

                            // A bg_ image layer becomes a clickable frame with the image as
                            // background, laid out with layoutParams so it spans the container;
                            // its id goes into NormalViewIdsnew.
                            if (thirdtypeTemplateList!![i].layersArrayList[i1].type.equals(
                                    "image",
                                    ignoreCase = true
                                ) && thirdtypeTemplateList!![i].layersArrayList[i1].name.startsWith(
                                    "bg_", ignoreCase = false
                                )
                            ) {
                                thirdtypeTemplateList!![i].layersArrayList[i1].x
                                thirdtypeTemplateList!![i].layersArrayList[i1].y
                                thirdtypeTemplateList!![i].layersArrayList[i1].width
                                thirdtypeTemplateList!![i].layersArrayList[i1].height
                                val imageurl = FramesActivity.baseurl + thirdtypeTemplateList!![i].layersArrayList[i1].src
                                if (sdk > Build.VERSION_CODES.FROYO) {
                                    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                                    StrictMode.setThreadPolicy(policy)
                                    imageurlbmp=loadedImages[imageurl]
                                    try {
                                        val frameLayout = FrameLayout(context!!)
                                        frameLayout.layoutParams = layoutParams
                                        frameLayout.setOnClickListener(this@FrameEditActivity)
                                        val newViewId = View.generateViewId()
                                        frameLayout.id = newViewId
                                        NormalViewIdsnew.add(newViewId)
                                        frameLayout.setBackgroundDrawable(BitmapDrawable(imageurlbmp))
                                        container!!.addView(frameLayout)
                                    } catch (e: Exception) {
                                        Log.i("TAG", "onPostExecute: 1 is null")
                                    }
                                }
                            }
                            i1++
                        }
                    } else {
                        Toast.makeText(context, "Unsupported Templates!", Toast.LENGTH_SHORT)
                            .show()
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            if (!isFinishing) {
                if (progressBar!!.isShowing) {
                    progressBar!!.dismiss()
                }
            }
        }
    }

    /**
     * An image view that draws its bitmap in onDraw through its own matrix rather than through an
     * image drawable, so the picture can be dragged, pinch-scaled and rotated inside its slot. It
     * is its own touch listener: each event updates position, scale and angle through touchManager
     * and then calls invalidate.
     */
    inner class SandboxView : AppCompatImageView, View.OnTouchListener, View.OnClickListener {
        private val bitmap: Bitmap
        var touchManager: TouchManager = TouchManager(2)
        private val transform: Matrix
        private val position: Vector2D
        /**
         * position is set to the view's centre on the first draw, once the view's size is known,
         * and is moved only by gestures after that.
         */
        private var isInitialized = false
        private var scale = 1f
        private var angle = 0f
        private var vpa: Vector2D? = null
        private var vpb: Vector2D? = null
        private var vca: Vector2D? = null
        private var vcb: Vector2D? = null
        /**
         * Bitmap size read at construction and used for the centring step in onDraw.
         */
        private var bitmapWidth: Int? = null
        private var bitmapHeight: Int?=null
        var paint: Paint
        private val gestureDetector: GestureDetector
        private var shouldClick = false
        var allMatch = false

        /**
         * The bitmap is stored as given. Filtering, anti-aliasing and dithering on the paint
         * smooth the bitmap when it is scaled or rotated.
         */
        constructor(context: Context?, bitmap: Bitmap) : super(context!!) {
            this.bitmap = bitmap
            transform = Matrix()
            position = Vector2D()
            scale = 1f
            bitmapWidth = bitmap.width
            bitmapHeight = bitmap.height
            setOnTouchListener(this)
            paint = Paint()
            paint.isFilterBitmap = true
            paint.isAntiAlias = true
            paint.isDither = true
            gestureDetector = GestureDetector(this@FrameEditActivity, SingleTapConfirm())
        }

        /**
         * The matrix steps run in this order: move the bitmap's centre to the origin, rotate by
         * angle in degrees, scale, then move to position. Example: a 400 x 300 bitmap in a 500 x
         * 500 view is shifted by (-200, -150) and then by (250, 250), so it starts centred; at
         * scale 1.25 it is drawn 500 x 375 around the same centre.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (!isInitialized) {
                val winw = getWidth()
                val winh = getHeight()
                position.set((winw / 2).toFloat(), (winh / 2).toFloat())
                isInitialized = true
            }
            transform.reset()
            transform.postTranslate(-bitmapWidth!! / 2.0f, -bitmapHeight!! / 2.0f)
            transform.postRotate(getDegreesFromRadians(angle))
            transform.postScale(scale, scale)
            transform.postTranslate(position.x, position.y)
            canvas.drawBitmap(bitmap, transform, paint)
        }

        /**
         * shouldClick is true only on the up event that ends a single tap, since SingleTapConfirm
         * answers only onSingleTapUp. For views listed in SandboxViewIds the touch point, in this
         * view's coordinates, is written to the activity's positionX and positionY on every event.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            shouldClick = gestureDetector.onTouchEvent(event)
            for (imageViewids in SandboxViewIds) {
                if (imageViewids == v.id) {
                    allMatch = true
                    break
                }
            }
            if (allMatch) {
                positionX = event.x.toInt()
                positionY = event.y.toInt()
                if (v.parent is MaskableFrameLayout) {
                    val frameLayout = v.parent as MaskableFrameLayout
                    // getPixel throws for coordinates outside the bitmap, so the touch point is
                    // checked against the view bounds first. A mask that failed to load has no
                    // bitmap to test.
                    if (frameLayout.maskBitmap != null && positionX > 0 && positionY > 0 && positionX < v.width && positionY < v.height) {
                        frameLayout.maskBitmap
                        val x = positionX
                        val y = positionY
                        val mMaskColor = frameLayout.maskBitmap.getPixel(x, y)
                        // Black and any other colour that is not transparent record a tap. A
                        // transparent pixel returns false, so the event is not consumed and can
                        // reach views underneath, and no gesture update is made for it; refused on
                        // ACTION_DOWN, the view gets no further events of that gesture.
                        if (mMaskColor == Color.BLACK) {
                            if (shouldClick) ClickedViewId = v.id
                        } else if (mMaskColor == Color.TRANSPARENT) {

                            return false
                        } else {
                            if (shouldClick) ClickedViewId = v.id
                        }
                    }
                } else if (v.parent is FrameLayout) {

                    // Inside a plain frame, a tap is recorded on its up event.
                    if (event.action == MotionEvent.ACTION_UP) {
                        if (shouldClick) ClickedViewId = v.id
                    }
                }
            }
            vpa = null
            vca = vpa
            vpb = vca
            vcb = vpb
            try {
                touchManager.update(event)
                // One pointer drags: position moves by the pointer's movement since the previous
                // event.
                if (touchManager.pressCount == 1) {
                    vca = touchManager.getPoint(0)
                    vpa = touchManager.getPreviousPoint(0)
                    val moveDelta = touchManager.moveDelta(0)
                    position.add(moveDelta)
                } else if (touchManager.pressCount == 2) {
                    vca = touchManager.getPoint(0)
                    vpa = touchManager.getPreviousPoint(0)
                    vcb = touchManager.getPoint(1)
                    vpb = touchManager.getPreviousPoint(1)

                    // Scale
                    val va: Vector2D = touchManager.getVector(0, 1)
                    val vb: Vector2D = touchManager.getPreviousVector(0, 1)
                    val sa = va.length
                    val sb = vb.length
                    if (sb != 0f) scale *= sa / sb
                    angle -= Vector2D.getSignedAngleBetween(va, vb)
                }
                // invalidate schedules onDraw with the new matrix. An error thrown anywhere in the
                // update is swallowed, and the event is still consumed.
                invalidate()
            } catch (e: Throwable) {
            }
            return true
        }

        /**
         * angle is kept in radians and converted here for Matrix.postRotate, which takes degrees;
         * for example pi / 2 becomes 90.
         */
        private fun getDegreesFromRadians(angle: Float): Float {
            return (angle * 180.0 / Math.PI).toFloat()
        }

        override fun onClick(v: View) {}
        /**
         * Reports only single tap ups; every other gesture callback keeps the default answer of
         * false.
         */
        private inner class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                return true
            }
        }
    }

    /**
     * Places mCurrentBitmap into the slot named by viewId. doInBackground does nothing, so the
     * task only shows a loading dialog and defers the placement to onPostExecute on the main
     * thread.
     */
    inner class AsynTaskAfterOnActivity : AsyncTask<String?, Void?, String?>() {
        var dialog = ProgressDialog(this@FrameEditActivity)
        override fun onPreExecute() {
            dialog.setCancelable(false)
            dialog.setMessage("Loading...")
            dialog.show()
        }

        override fun doInBackground(vararg params: String?): String? {
            return null
        }

        override fun onPostExecute(result: String?) {
            try {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if (mCurrentBitmap != null) {
                    // The new SandboxView is registered in SandboxViewIds so its touches are
                    // tracked like those of the template's own slots.
                    val sandboxView = SandboxView(this@FrameEditActivity, mCurrentBitmap!!)
                    val newViewId = View.generateViewId()
                    sandboxView.id = newViewId
                    SandboxViewIds.add(newViewId)
                    // viewId resolves to a slot frame when the frame shares its SandboxView's id,
                    // as single bg_ group slots and user_ image slots do, and to the SandboxView
                    // itself for masked slots or after an earlier placement. When no view has that
                    // id, neither branch runs and nothing is added.
                    if (findViewById<View?>(viewId) is FrameLayout) {
                        val slotFrame = findViewById<FrameLayout>(viewId)
                        // A frame holding a MaskableFrameLayout gets the new view inside the mask,
                        // and the blurred copy goes on the frame's parent, cast to SquareLayout.
                        if (slotFrame.getChildAt(0) is MaskableFrameLayout) {
                            val maskLayout = slotFrame.getChildAt(0) as MaskableFrameLayout
                            maskLayout.removeAllViews()
                            maskLayout.addView(sandboxView)
                            val mVwNew = slotFrame.parent as SquareLayout
                            var blurredbitmap: Bitmap? = null
                            // The copy keeps the original's config and mutability, so blurring
                            // never changes mCurrentBitmap itself.
                            if (mCurrentBitmap != null) blurredbitmap = mCurrentBitmap?.copy(
                                mCurrentBitmap!!.config,
                                mCurrentBitmap!!.isMutable
                            )
                            if (blurthird) {
                                blurredbitmap = blur(blurredbitmap)
                                mVwNew.background = BitmapDrawable(blurredbitmap)
                            }
                        } else {
                            // Without a mask, the blurred copy becomes the frame's background
                            // behind the image. The bg_image check below then replaces the frame's
                            // children with the new view whenever bg_image is false; when it is
                            // set, the background is cleared instead.
                            if (blurthird) {
                                var blurredbitmap: Bitmap? = mCurrentBitmap!!.copy(
                                    mCurrentBitmap!!.config,
                                    mCurrentBitmap!!.isMutable
                                )
                                blurredbitmap = blur(blurredbitmap)
                                slotFrame.background =
                                    BitmapDrawable(blurredbitmap)
                            } else {
                                slotFrame.removeAllViews()
                                slotFrame.addView(sandboxView)
                            }
                            if (bg_image) {
                                slotFrame.background = null
                            } else {
                                slotFrame.removeAllViews()
                                slotFrame.addView(sandboxView)
                            }
                        }
                    } else if (findViewById<View?>(viewId) is SandboxView) {
                        // The old SandboxView's frame is emptied and given the new view before the
                        // grandparent is cast to SquareLayout, so when that cast throws the image
                        // is still swapped and only the blurred background is skipped.
                        val oldSandboxView = findViewById<SandboxView>(viewId)
                        if (oldSandboxView.parent is FrameLayout) {
                            try {
                                val frm = oldSandboxView.parent as FrameLayout
                                frm.removeAllViews()
                                frm.addView(sandboxView)
                                val mVwNew = frm.parent as SquareLayout
                                var blurredbitmap: Bitmap? = null
                                if (mCurrentBitmap != null) blurredbitmap = mCurrentBitmap!!.copy(
                                    mCurrentBitmap!!.config,
                                    mCurrentBitmap!!.isMutable
                                )
                                if (blurthird) {
                                    blurredbitmap = blur(blurredbitmap)
                                    mVwNew.background = BitmapDrawable(blurredbitmap)
                                }
                            } catch (castException: ClassCastException) {
                                castException.printStackTrace()
                            }
                        }
                    }
                    // The new view becomes the target, so picking again replaces the image just
                    // placed.
                    viewId = newViewId
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Blurs with RenderScript's intrinsic Gaussian blur at radius 25, the largest
     * ScriptIntrinsicBlur accepts, writing into the bitmap returned by Bitmap.createBitmap(image);
     * the U8_4 element expects four 8-bit channels, as in ARGB_8888 bitmaps. A RenderScript
     * context is created and destroyed on each call. Null input gives null, and if anything
     * throws, the input is returned unblurred.
     */
    @SuppressLint("NewApi")
    fun blur(image: Bitmap?): Bitmap? {

        if (image == null) return null
        try {
            val bitmap = Bitmap.createBitmap(image)
            val rs = RenderScript.create(this)
            val input = Allocation.createFromBitmap(
                rs,
                image
            )
            val output = Allocation.createFromBitmap(
                rs,
                bitmap
            )
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(25f)
            script.setInput(input)
            script.forEach(output)
            // copyTo moves the blurred pixels from the output allocation back into bitmap; until
            // then the bitmap still holds the input's pixels.
            output.copyTo(bitmap)
            rs.destroy()
            return bitmap
        }catch (ex:NullPointerException){
            ex.printStackTrace()

        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
        return image
    }

    /**
     * System back asks for confirmation first. Yes finishes without setting a result, so the
     * caller sees the default RESULT_CANCELED; No only closes the dialog.
     */
    override fun onBackPressed() {
        val alertDialogBuilder = AlertDialog.Builder(this@FrameEditActivity)
        alertDialogBuilder.setTitle("Exit")
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
        alertDialogBuilder.setMessage("Do you really want to exit?").setCancelable(false)
            .setPositiveButton("Yes"
            ) { _, _ ->

                finish()
            }
            .setNegativeButton("No"
            ) { dialog, _ ->
                dialog.cancel()
            }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Only passes through to super; picker results arrive through imagePickerLauncher instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Reads only the image header with inJustDecodeBounds, so no pixel memory is allocated. A path
     * that cannot be opened leaves both bounds at 0 and gives false.
     */
    private fun verifyImageHeightAndWidth(imagePath: String): Boolean {
        var isImageCorrected = true
        val bmpFactoryOptions = BitmapFactory.Options()
        bmpFactoryOptions.inJustDecodeBounds = true
        try {
            val fs = FileInputStream(imagePath)
            BitmapFactory.decodeStream(fs, null, bmpFactoryOptions)
        } catch (fnf: FileNotFoundException) {
            fnf.printStackTrace()
        }
        if (bmpFactoryOptions.outWidth == 0 || bmpFactoryOptions.outHeight == 0) {
            isImageCorrected = false
        }
        return isImageCorrected
    }

    /**
     * Matches only the exact suffixes .gif and .GIF: photo.GIF gives true, photo.Gif gives false.
     */
    fun dontaccept(filename: String): Boolean {
        var gif = false
        if (filename.endsWith(".GIF", ignoreCase = false) || filename.endsWith(
                ".gif",
                ignoreCase = false
            )
        ) gif = true
        return gif
    }
}
