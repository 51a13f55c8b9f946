/*
 * Base for interstitial factories. It holds the network configurations and a preferred network
 * order, and leaves subclasses to map a selected id to an interstitial.
 */
package app.ads.interstitials.factory

import android.app.Activity
import app.ads.AdKeywordsProvider
import app.ads.config.AdsConfiguration
import app.ads.interstitials.InterstitialBase

abstract class InterstitialFactory(
        val configurations: List<AdsConfiguration>,
        private val defaultNetworksOrder: List<String>) {

    val networksOrder: List<String>
        get() = defaultNetworksOrder

    /**
     * Each id in the order should have a configuration. This check runs only when assertions are
     * enabled; otherwise a missing id passes without error.
     */
    init {
        defaultNetworksOrder.forEach { networkId ->
            assert(configurations.any { it.adNetworkId == networkId })
        }
    }

    abstract fun createInterstitial(selectedAdNetworkId: String,
                           activity: Activity,
                           adKeywordsProvider: AdKeywordsProvider): InterstitialBase
}
