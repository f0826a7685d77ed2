package com.telrania.traditionalsuit.admobAds

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.telrania.traditionalsuit.R

/**
 * The interstitial requested last; it is shown at most once.
 */
private var mInterstitialAd: InterstitialAd? = null

/**
 * Requests an interstitial for a later showInterstitial. The callback runs when the request has
 * finished, whether an ad arrived or not.
 */
fun loadInterstitial(activity: Activity, adUnitId: String, callback: () -> Unit) {
    val interstitialAd = InterstitialAd(activity)
    interstitialAd.adUnitId = adUnitId
    interstitialAd.adListener = object : AdListener() {
        override fun onAdLoaded() {
            callback()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            callback()
        }
    }
    interstitialAd.loadAd(AdRequest.Builder().build())
    mInterstitialAd = interstitialAd
}

/**
 * Shows the loaded interstitial of this ad unit and runs the callback once it is closed. Without a
 * loaded ad the callback runs at once, so nothing waits on an ad.
 */
fun showInterstitial(activity: Activity, adUnitId: String, callback: () -> Unit) {
    val interstitialAd = mInterstitialAd
    if (interstitialAd != null && interstitialAd.isLoaded && interstitialAd.adUnitId == adUnitId) {
        mInterstitialAd = null
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                callback()
            }
        }
        interstitialAd.show()
    } else {
        callback()
    }
}

/**
 * Loads a native ad, binds it to main_layout (a UnifiedNativeAdView with ad_headline, ad_body,
 * ad_app_icon and ad_call_to_action) and puts it in ad_container.
 */
fun loadNativeAdmob(activity: Activity, ad_container: LinearLayout, ad_id: String, main_layout: Int,
                    onSuccessAction: () -> Unit, onFailedAction: () -> Unit) {
    AdLoader.Builder(activity, ad_id)
        .forUnifiedNativeAd { unifiedNativeAd ->
            val adView = activity.layoutInflater.inflate(main_layout, ad_container, false) as UnifiedNativeAdView
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            (adView.headlineView as TextView).text = unifiedNativeAd.headline
            (adView.bodyView as TextView).text = unifiedNativeAd.body
            (adView.callToActionView as TextView).text = unifiedNativeAd.callToAction
            // An ad may come without an icon.
            if (unifiedNativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(unifiedNativeAd.icon.drawable)
            }
            adView.setNativeAd(unifiedNativeAd)
            ad_container.removeAllViews()
            ad_container.addView(adView)
            onSuccessAction()
        }
        .withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                onFailedAction()
            }
        })
        .build()
        .loadAd(AdRequest.Builder().build())
}
