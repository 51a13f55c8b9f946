/*
 * Builds an AdMob native request for the fixed ad unit, adding each provider keyword in the
 * provider's order.
 */
package app.ads.provider

import app.ads.AdKeywordsProvider
import app.ads.natives.NativeAdRequest
import app.ads.natives.admob.AdMobNativeAdRequest

class AdMobAdProvider(private val adUnitId: String) : AdProvider {

    override fun createAd(keywords: AdKeywordsProvider): NativeAdRequest {
        val request = AdMobNativeAdRequest(adUnitId)
        keywords.getAdKeywords().forEach { request.addKeyword(it) }
        return request
    }
}
