package com.garlano.mytuner_podcasts_android.ads.usecase

import app.ads.interstitials.factory.InterstitialFactory
import app.ads.provider.AdProvider

/**
 * The ad networks the app uses: their factories, and the SDK set-up.
 */
interface AdsUseCase {
    fun getNativeAdsFactory(): AdProvider
    fun getInterstitialFactory(): InterstitialFactory
    /**
     * Starts the ad networks' SDKs. The two getters above only hand out factories.
     */
    fun initAdSdks()
}
