package app.ads.natives.admob

/**
 * Provides the log tag: the simple class name of AdMobNativeAdRequest.
 */
object AdMobNativeLogTag{
    private val TAG: String = AdMobNativeAdRequest::class.java.simpleName

    fun getTag(): String = TAG
}
