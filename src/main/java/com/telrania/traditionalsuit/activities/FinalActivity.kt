/*
 * Shows the finished image's closing screen: a one-time rating prompt, a native ad, a grid of
 * other apps, and buttons that share the saved image. The image location comes in as a string
 * extra in onCreate and is kept in mPath. Every share handler builds its stream URI from mPath, so
 * the format of that extra matters. The rating dialog and the ad both run during onCreate. The
 * more-apps list is filled later, by a listener that sets the RecyclerView adapter. The adapter is
 * cleared again in onDestroy.
 */
package com.telrania.traditionalsuit.activities

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.traditionalsuit.R
import com.telrania.traditionalsuit.adapters.RvMoreAppsAdapter
import com.telrania.traditionalsuit.admobAds.loadNativeAdmob
import com.telrania.traditionalsuit.fromserver.LoadMoreApps
import com.telrania.traditionalsuit.json.pojo.MoreAppsPojo
import com.facebook.share.ShareApi
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import java.io.File

class FinalActivity : Activity() {

    /**
     * Grid of other apps; it stays without an adapter until loadMoreApps gets a non-empty list.
     */
    private var mRvBanners: RecyclerView? = null
    private var rootView: NestedScrollView? = null
    /**
     * Non-cancelable prompt, so the user can leave it only through one of its two buttons, and
     * both buttons dismiss it.
     */
    private var ratingDialog: Dialog? = null
    private var sharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * The image location from the launching intent; it may be null, and every share handler checks
     * for null before using it.
     */
    private var mPath: String? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final);
        // On Android Q and later this string is parsed straight into a URI, while on older
        // versions it is wrapped in a File, so the caller must send a value that fits the device's
        // branch.
        mPath = intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)

        mRvBanners = findViewById(R.id.rv_banner)
        // Nested scrolling is turned off so the grid scrolls with the outer NestedScrollView
        // instead of on its own.
        mRvBanners?.isNestedScrollingEnabled = false
        mRvBanners?.layoutManager = GridLayoutManager(this, 4)

        val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
        findViewById<View>(R.id.image_more).startAnimation(shake)

        rootView = findViewById<NestedScrollView>(R.id.rootView)

        /* Rating dialog */
        ratingDialog = Dialog(this)
        ratingDialog!!.setContentView(R.layout.dialog_rating)
        ratingDialog!!.setCancelable(false)
        // getPreferences gives a private preference file for this activity only, so the "count"
        // flag is not shared with other screens.
        sharedPreferences = getPreferences(Context.MODE_PRIVATE)

        if (sharedPreferences != null) {
            // A missing "count" reads as 0, so the prompt appears on every visit until one of its
            // buttons writes 1.
            if (sharedPreferences!!.getInt("count", 0) == 0) {
                ratingDialog!!.show()
            }
        }

        // The ad is requested only when a connected network exists; otherwise its container is
        // hidden at once, so no empty ad space is shown.
        if (isNetworkAvailable()){
            loadNativeAdmob(
                activity = this@FinalActivity,
                ad_container = findViewById(R.id.ll_native_ad),
                ad_id = getString(R.string.ad_mob_share_native),
                main_layout = R.layout.custom_ad_large,
                onSuccessAction = {
                    findViewById<View>(R.id.ll_native_ad).visibility = View.VISIBLE
                },
                onFailedAction = {
                    findViewById<View>(R.id.ll_native_ad).visibility = View.GONE
                }
            )
        }else{
            findViewById<View>(R.id.ll_native_ad).visibility = View.GONE
            Toast.makeText(this, "please enable internet for more cool apps..!", Toast.LENGTH_SHORT).show()
        }
        // Runs whatever the network check returned, because LoadMoreApps reports back through its
        // listener and the grid stays empty when it gets no apps.
        loadMoreApps()

        ratingDialog!!.findViewById<View>(R.id.btSuggestions).setOnClickListener {
            // Writing count = 1 before leaving makes sure the prompt is not shown again on later
            // visits, whichever button was used.
            editor = if ((sharedPreferences != null)) sharedPreferences!!.edit() else null
            editor?.putInt("count", 1)
            editor?.apply()
            val intent = Intent(Intent.ACTION_SEND)
            val myEmailAddress = "feedback@studio.example"
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(myEmailAddress))
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.app_name) + " Suggestions"
            )
            // Aims the intent at the Gmail package first; when nothing resolves, the next branch
            // falls back to a chooser.
            intent.setPackage("com.google.android.gm")
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                startActivity(Intent.createChooser(intent, "Choose an Email client:"))
            }
            ratingDialog!!.dismiss()

        }
        // Like the suggestions button, this first stores count = 1 and then opens the app's store
        // page.
        ratingDialog!!.findViewById<View>(R.id.btRating).setOnClickListener {
            editor = if ((sharedPreferences != null)) sharedPreferences!!.edit() else null
            editor?.putInt("count", 1)
            editor?.apply()
            val uri = "market://details?id=$packageName"
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
            ratingDialog!!.dismiss()

        }

        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.marquee)
        findViewById<TextView>(R.id.slide_right).startAnimation(animation)
        // On Q and later the Facebook and Instagram buttons are hidden, so only the generic share
        // button is offered there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById<View>(R.id.ll_facebook).visibility = View.GONE
            findViewById<View>(R.id.ll_instagram).visibility = View.GONE
        }else{
            findViewById<View>(R.id.ll_facebook).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_instagram).visibility = View.VISIBLE
        }

        findViewById<View>(R.id.ll_facebook).setOnClickListener {
            if (isNetworkAvailable()) {
                // A share is attempted only when the target app is installed and enabled and an
                // image path exists; otherwise a toast explains why.
                if (isApplicationInstalledAndEnabled("com.facebook.katana") && mPath != null) {
                    try {
                        val sendIntent = Intent(Intent.ACTION_SEND)
                        sendIntent.type = "image/jpeg"

                        // On Q and later mPath is used as a URI string as it is. Older versions
                        // build a URI from the file path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                sendIntent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Uri.parse(mPath)
                                )
                                sendIntent.setPackage("com.facebook.katana")

                                // Checks that the Facebook package can take the intent before
                                // starting it, so a missing handler shows a toast rather than
                                // throwing.
                                if (sendIntent.resolveActivity(packageManager) != null) {
                                    sharePhotoToFacebook()
                                    startActivity(sendIntent)
                                } else {
                                    Toast.makeText(
                                        this,
                                        "Facebook app not available", Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                        }else{
                            val imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(
                                    this,
                                    this.packageName + ".provider",
                                    File(mPath)
                                )
                            } else {
                                Uri.fromFile(File(mPath))
                            }
                            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                            sendIntent.setPackage("com.facebook.katana")

                            if (sendIntent.resolveActivity(packageManager) != null) {
                                sharePhotoToFacebook()
                                startActivity(sendIntent)
                            } else {
                                Toast.makeText(
                                    this,
                                    resources.getString(R.string.facebook_not), Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    } catch (e: ActivityNotFoundException) {
                        try {
                            Toast.makeText(
                                this,
                                resources.getString(R.string.unable_play),
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (anfe: ActivityNotFoundException) {
                            showToast("Unable to find play store app")
                        }
                    }

                } else {
                    showToast("Facebook app not available")
                }
            } else {
                showToast("please enable internet")
            }
        }

        // Follows the same flow as the Facebook button but sends image/png and starts the intent
        // without a resolveActivity check, so a missing handler surfaces as
        // ActivityNotFoundException in the outer catch.
        findViewById<View>(R.id.ll_instagram).setOnClickListener {
            if (isNetworkAvailable()) {
                if (isApplicationInstalledAndEnabled("com.instagram.android") && mPath != null) {
                    try {
                        val sendIntent = Intent(Intent.ACTION_SEND)
                        sendIntent.type = "image/png"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                sendIntent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Uri.parse(mPath)
                                )
                                sendIntent.setPackage("com.instagram.android")
                                startActivity(sendIntent)
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                        }else{
                            // Same URI choice as for Facebook: FileProvider content URI on N
                            // through P, file URI below N.
                            val imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(
                                    this,
                                    this.packageName + ".provider",
                                    File(mPath)
                                )
                            } else {
                                Uri.fromFile(File(mPath))
                            }
                            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                            sendIntent.setPackage("com.instagram.android")
                            startActivity(sendIntent)
                        }

                    } catch (anfe: ActivityNotFoundException) {
                        Toast.makeText(this, getString(R.string.unable_to_share), Toast.LENGTH_SHORT)
                            .show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    showToast("Instagram app not available")
                }
            } else {
                showToast("please enable internet")
            }
        }

        // Generic share through a system chooser, with no check for a network connection or a
        // particular app; it does nothing when mPath is null.
        findViewById<View>(R.id.ll_share).setOnClickListener {
            if (mPath != null) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra("sms/body", "MyFile")
                shareIntent.type = "image/png"
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Made with Android App -" + resources.getString(R.string.app_name) + "... "
                )


                // Three URI strategies by API level. Q and later parse mPath as a URI; N through P
                // use FileProvider; older versions build a "file:" URI. For example, mPath
                // "/storage/x.png" on API 24 becomes a content URI under "<packageName>.provider".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val uri = mPath
                        if (uri != null){
                            try {
                                shareIntent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Uri.parse(mPath)
                                )
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image_by)));
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                        }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // A FileProvider error, such as a path outside the provider's configured
                    // roots, is caught here and shown as the unable-to-share toast.
                    try {
                        val imageUri = FileProvider.getUriForFile(
                            this,
                            this.packageName + ".provider",
                            File(mPath)
                        )
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                        startActivity(
                            Intent.createChooser(
                                shareIntent,
                                getString(R.string.share_image_by)
                            )
                        );
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this, R.string.unable_to_share, Toast.LENGTH_SHORT).show()
                    }

                } else {
                    try {
                        // Adding the File to a string uses its path, so "/a/b.png" becomes
                        // "file:/a/b.png".
                        val imageUri = Uri.parse("file:" + File(mPath))
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                        startActivity(
                            Intent.createChooser(
                                shareIntent,
                                getString(R.string.share_image_by)
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

        }
        // Opens the developer's store listing in the Play Store app only; when the Play Store is
        // missing, the catch shows a toast.
        findViewById<View>(R.id.ll_more).setOnClickListener {
            if (isNetworkAvailable()) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")
                    intent.setPackage("com.android.vending")
                    startActivity(intent)
                } catch (exception: ActivityNotFoundException) {
                    showToast("Unable to find play store app")
                }
            } else {
                showToast("please enable internet")
            }
        }

        // Closing this activity sends the user back to the previous screen in the back stack.
        findViewById<View>(R.id.ll_gallery).setOnClickListener {
            finish()
        }
    }

    /**
     * Scrolls the page to the top each time the activity becomes visible, so the user always
     * starts at the header rather than at a saved position. rootView is set in onCreate, which
     * runs before onStart.
     */
    override fun onStart() {
        super.onStart()
        rootView!!.fullScroll(View.FOCUS_UP)
    }

    /**
     * Removes the grid's adapter before destruction, so the RecyclerView drops its reference to
     * the adapter.
     */
    override fun onDestroy() {
        mRvBanners?.adapter = null
        super.onDestroy()
    }

    /**
     * Back does not close the screen directly; it asks for confirmation, and only "Exit" calls
     * finish.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit!")

        // Icon Of Alert Dialog
        builder.setIcon(R.mipmap.ic_launcher)

        // Setting Dialog Message
        builder.setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton(
                "Exit"
            ) { dialog: DialogInterface?, which: Int ->
                finish()
            }
            .setNegativeButton("Cancel") { dialog: DialogInterface, which: Int -> dialog.cancel() }
        val dialog = builder.create()
        dialog.show()
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Hands LoadMoreApps a listener and a fixed reference code. The listener fills the grid only
     * when the result holds at least one app; a null or empty list leaves the grid as it is.
     */
    private fun loadMoreApps() {
        LoadMoreApps(
            object : LoadMoreApps.OnMoreAppsLoadingFinishedListener {
                override fun onLoadingFinished(moreApps: List<MoreAppsPojo>?, code: Int) {
                    if (moreApps != null && !moreApps.isEmpty()) {
                        mRvBanners!!.adapter =
                            RvMoreAppsAdapter(
                                layoutInflater,
                                R.layout.item_more_apps_preview,
                                moreApps,
                                this@FinalActivity,
                                {
                                    // Each tile passes a package name that opens that app's store
                                    // page.
                                    openPlayStore(it)
                                }
                            )
                    }
                }
            },
            REFERENCE_CODE_MORE_APPS
        )
    }

    /**
     * Builds an https details link but pins it to the Play Store package, so the catch only runs
     * when that app cannot handle the link.
     */
    private fun openPlayStore(packageName: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            intent.setPackage("com.android.vending")
            startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            Toast.makeText(this, "Unable to find play store app", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Holds the reference code passed to LoadMoreApps with every request from this screen.
     */
    companion object {
        private const val REFERENCE_CODE_MORE_APPS = 1449
    }

    /**
     * Scans every installed application returned by the package manager and returns true at the
     * first match that is enabled; a disabled match is not enough, and the name comparison ignores
     * case.
     */
    private fun isApplicationInstalledAndEnabled(packagename: String): Boolean {

        val applications = packageManager.getInstalledApplications(0)
        for (info in applications) {
            if (info.packageName.equals(packagename, true) && info.enabled) return true
        }
        return false
    }

    /**
     * Decodes the image at mPath into a bitmap and hands it, as one photo with a caption, to the
     * Facebook SDK ShareApi. A null listener is passed, so this method does not observe whether
     * the share succeeds. It is called just before the Facebook share intent starts.
     */
    private fun sharePhotoToFacebook() {
        val bitmap = BitmapFactory.decodeFile(mPath)

    val photo = SharePhoto.Builder().setBitmap(bitmap).setCaption("Give me my code or I will ... you know, do that thing you don't like!").build()

        val content = SharePhotoContent.Builder()
            .addPhoto(photo)
            .build()

        ShareApi.share(content, null)
    }


    /**
     * Returns true only when an active network exists and reports itself connected; having no
     * network at all counts as unavailable.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }


}
