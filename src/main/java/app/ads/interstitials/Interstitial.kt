/*
 * Loads one AdMob interstitial for a fixed ad unit and shows it as soon as it has loaded. A failed
 * load, or a missing ad unit, is reported through onFailed. release detaches the listener and
 * drops the ad, after which show does nothing.
 */
package app.ads.interstitials

import android.app.Activity
import android.util.Log
import app.ads.AdKeywordsProvider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * An AdMob interstitial for the given ad unit.
 */
class Interstitial(
    activity: Activity,
    networkId: String,
    private val keywords: AdKeywordsProvider,
    private val adUnitId: String?
) : InterstitialBase(networkId) {

    private var interstitialAd: InterstitialAd? = InterstitialAd(activity)

    override fun show(onFailed: () -> Unit) {
        // After release the ad is null, so show returns without calling onFailed.
        val ad = interstitialAd ?: return
        // A null or empty unit cannot be requested, so the caller's failover runs at once.
        if (adUnitId.isNullOrEmpty()) {
            onFailed()
            return
        }
        ad.adUnitId = adUnitId
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Reads the field rather than ad, so a load that finishes after release shows
                // nothing.
                interstitialAd?.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.w(TAG, "$networkId: no interstitial ($errorCode)")
                onFailed()
            }
        }
        val request = AdRequest.Builder()
        keywords.getAdKeywords().forEach { request.addKeyword(it) }
        ad.loadAd(request.build())
    }

    override fun release() {
        interstitialAd?.adListener = null
        interstitialAd = null
    }

    companion object {
        private const val TAG = "Interstitial"
    }
}
