package app.ads.provider

import app.ads.AdKeywordsProvider
import app.ads.natives.NativeAdRequest

/**
 * Builds one native ad request per ad slot, for a single ad network.
 */
interface AdProvider {
    /**
     * Keywords are passed on each call, so every request reads the current ones.
     */
    fun createAd(keywords: AdKeywordsProvider): NativeAdRequest
}
