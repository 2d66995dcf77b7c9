/*
 * Creates and loads banner and interstitial ads with the Google Mobile Ads SDK into layouts
 * supplied by the caller. initBanner builds a bottom-aligned banner and forwards its load,
 * failure, open and close events to an OnAdsListener. loadBannerAds uses those events to show or
 * hide the host layout. loadFullScreenAds keeps one interstitial in a shared field, shows a
 * loading dialog once the ad loads, and calls showInterstitial when that dialog is dismissed.
 */
package com.app.protector.pincode.pattern.protectapp.utils

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.LoadingFullAdsDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

object Ads{


    const val FULL_SCREEN_ADS_ID = "YOUR_FULL_SCREEN_AD_UNIT_ID"
    const val BANNER_ADS_ID = "YOUR_BANNER_AD_UNIT_ID"

    /**
     * Written by loadFullScreenAds, which replaces it on each call, and read by showInterstitial;
     * it stays null until the first load.
     */
    private var interstitialAd : InterstitialAd ?= null

    interface OnAdsListener{
        fun onError()
        fun onAdLoaded()
        fun onAdOpened()
        fun onAdClose()
    }

    /**
     * Any exception while building or attaching the view is printed and swallowed, so the layout
     * may get no banner and the listener no callback.
     */
    fun initBanner(activity: Activity,relativeLayout: RelativeLayout,onAdsListener: OnAdsListener){
        try {
            val adView = AdView(activity)
            adView.adSize = AdSize.BANNER
            adView.adUnitId = BANNER_ADS_ID
            val adRequest = AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
            adView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    onAdsListener.onError()
                    super.onAdFailedToLoad(errorCode)
                }

                override fun onAdLoaded() {
                    onAdsListener.onAdLoaded()
                    super.onAdLoaded()
                }

                override fun onAdOpened() {
                    onAdsListener.onAdOpened()
                    super.onAdOpened()
                }

                override fun onAdClosed() {
                    onAdsListener.onAdClose()
                    super.onAdClosed()
                }
            }

            adView.loadAd(adRequest)

            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // Aligns the banner to the bottom of the parent; largeBanner aligns to the top
            // instead.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
            relativeLayout.addView(adView,params)
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    fun loadBannerAds(mActivity: Activity,layoutAds: RelativeLayout){
        Ads.initBanner(mActivity, layoutAds, object : OnAdsListener {
            override fun onError() {
                layoutAds.visibility = View.GONE
            }

            override fun onAdLoaded() {
                layoutAds.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                layoutAds.visibility = View.VISIBLE
            }

            // On close the old banner is removed and a new one is requested into the same layout,
            // so each close starts another load cycle.
            override fun onAdClose() {
                layoutAds.visibility = View.GONE
                layoutAds.removeAllViews()
                loadBannerAds(mActivity,layoutAds)
            }

        })

    }

    /**
     * Unlike initBanner, this has no listener and no try block, so its errors are neither reported
     * nor caught here.
     */
    fun largeBanner(activity: Activity, relativeLayout: RelativeLayout){
        val adView = AdView(activity)
        adView.adSize = AdSize.LARGE_BANNER
        adView.adUnitId = BANNER_ADS_ID
        val adRequest = AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
        adView.loadAd(adRequest)

        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1)
        relativeLayout.addView(adView,params)
    }



    fun loadFullScreenAds(mActivity: Activity){
        try {
            interstitialAd = InterstitialAd(mActivity.applicationContext)
            interstitialAd?.adUnitId = FULL_SCREEN_ADS_ID
            val adRequest = AdRequest.Builder().build()
            interstitialAd?.loadAd(adRequest)

            interstitialAd?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Once the ad has loaded, a dialog that back presses and outside touches
                    // cannot cancel is shown; only its dismissal leads to showInterstitial.
                    val dialog = LoadingFullAdsDialog(mActivity)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setOnDismissListener {
                        showInterstitial()
                    }
                    dialog.show()
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Must run after loadFullScreenAds has set interstitialAd; it shows the ad only if loading has
     * finished and otherwise does nothing.
     */
    fun showInterstitial() {
        if (interstitialAd!!.isLoaded) {
            interstitialAd?.show()
        }
    }
}
