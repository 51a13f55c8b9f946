/*
 * Supplies the app's ad objects: an interstitial factory that tries two AdMob unit ids in a fixed
 * order, and a native ad provider with one unit id. Both are built once, when the object is
 * constructed, from unit ids read out of the app's metadata bundle. The getters hand back those
 * same instances on every call. Starting the ad SDK is a separate step, initAdSdks, which the
 * factories do not trigger.
 */
package com.garlano.mytuner_podcasts_android.ad.usecase

import android.content.Context
import app.ads.MobileAdsInitializer
import app.ads.config.AdsConfiguration
import app.ads.interstitials.factory.DefaultInterstitialFactory
import app.ads.interstitials.factory.InterstitialFactory
import app.ads.provider.AdMobAdProvider
import app.ads.provider.AdProvider
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.ads.usecase.AdsUseCase

class AdsUseCaseImpl(private val applicationContext: Context) : AdsUseCase {

    /**
     * Property initializers run in declaration order at construction, so creating this object
     * already reads MyTunerPodcastApp.getInstance() and its metadata bundle.
     */
    private val interstitialFactory: InterstitialFactory = buildInterstitialFactory()
    private val nativeAdsFactory: AdProvider = buildNativeAdsFactory()

    override fun getInterstitialFactory(): InterstitialFactory = interstitialFactory

    override fun getNativeAdsFactory(): AdProvider = nativeAdsFactory

    override fun initAdSdks() {
        MobileAdsInitializer.initialize(applicationContext)
    }

    /**
     * Configurations are listed premium first; the names must match entries in networksOrder. A
     * missing metadata bundle or key yields a null unit id rather than an exception.
     */
    private fun buildInterstitialFactory(): InterstitialFactory =
        MyTunerPodcastApp.getInstance().metadataBundle.let { bundle ->
            DefaultInterstitialFactory(listOf(
                AdsConfiguration(
                    "admob_premium",
                    0,
                    bundle?.getString(applicationContext.getString(R.string.manifest_key_pub_admob_interstitial_premium))
                ),
                AdsConfiguration(
                    "admob",
                    0,
                    bundle?.getString(applicationContext.getString(R.string.manifest_key_pub_admob_interstitial))
                )
            ), networksOrder)
        }

    /**
     * A missing bundle or key gives the provider an empty unit id, not null.
     */
    private fun buildNativeAdsFactory(): AdProvider =
        MyTunerPodcastApp.getInstance().metadataBundle.let { bundle ->
            AdMobAdProvider(bundle?.getString(applicationContext.getString(R.string.manifest_key_pub_admob_native)) ?: "")
        }

    companion object {
        private val networksOrder = listOf("admob_premium", "admob")
    }

}
