// Stand-in for the mobile ads SDK (com.google.android.gms.ads), which is not served here and
// whose ad service is not reachable: only the members the app calls. No ad is ever loaded or
// shown; each request is logged under the tag "Ads" and its listener told that it failed.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

private const val TAG = "Ads"
private const val ERROR_CODE_NO_FILL = 3

object MobileAds {
    @JvmStatic
    fun initialize(context: Context?, applicationCode: String?) {
        Log.i(TAG, "initialize $applicationCode")
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

/** A banner slot: a real, empty view. */
class AdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adListener: AdListener = AdListener()

    fun loadAd(request: AdRequest) {
        Log.i(TAG, "banner request")
        // This always reports no fill, unlike the SDK, which fetches an ad and can call
        // onAdLoaded.
        post { adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL) }
    }

    fun resume() {}

    fun destroy() {}
}

/** A full-screen ad that never loads. */
class InterstitialAd(context: Context) {
    val isLoaded: Boolean = false

    fun loadAd(request: AdRequest) {
        Log.i(TAG, "interstitial request")
    }

    fun show() {}
}
