// Stand-in for the ad service (com.google.android.gms.ads), which can't be had here: only the
// members the app calls. There is no ad to fetch, so a load answers onAdLoaded later on the main
// looper, and showing an ad shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {
    }
}

/** height in dp */
class AdSize private constructor(val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(50)
        @JvmField val LARGE_BANNER = AdSize(100)
    }
}

class AdRequest private constructor() {
    companion object {
        const val DEVICE_ID_EMULATOR = "emulator"
    }

    /** Test devices matter only to the real service. */
    class Builder {
        fun addTestDevice(deviceId: String) = this

        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

/** Answers a load on the main looper, after the caller has had the chance to set its listener. */
private fun answerLoad(listener: () -> AdListener?, onLoaded: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        onLoaded()
        listener()?.onAdLoaded()
    }
}

class AdView : View {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun loadAd(adRequest: AdRequest) {
        answerLoad({ adListener }) { isLoaded = true }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (adSize ?: AdSize.BANNER).height * resources.displayMetrics.density
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height.toInt())
    }
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(adRequest: AdRequest) {
        answerLoad({ adListener }) { isLoaded = true }
    }

    fun show() {
    }
}
