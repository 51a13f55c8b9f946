/*
 * Reports only whether a native ad loaded or failed, without details.
 */
package app.ads.natives

interface NativeAdListener {
    fun onAdLoaded()
    fun onAdFailedToLoad()
}
