/*
 * Turns a selected network id into an Interstitial by looking up its configuration. Only
 * configurations with type 0 are supported. A matching id with any other type throws
 * IllegalArgumentException, and so does an id with no configuration.
 */
package app.ads.interstitials.factory

import android.app.Activity
import app.ads.AdKeywordsProvider
import app.ads.config.AdsConfiguration
import app.ads.interstitials.Interstitial
import app.ads.interstitials.InterstitialBase

class DefaultInterstitialFactory(
        configurations: List<AdsConfiguration>,
        defaultNetworksOrder: List<String>)
    : InterstitialFactory(configurations, defaultNetworksOrder) {

     override fun createInterstitial(selectedAdNetworkId: String, activity: Activity, adKeywordsProvider: AdKeywordsProvider): InterstitialBase {
         // Scans in list order, so with duplicate ids the first match decides. If that first match
         // has a type other than 0, it throws, and a later entry with type 0 is never reached.
         for (config in configurations) {
             if(config.adNetworkId == selectedAdNetworkId) {
                 if(config.adNetworkType == 0) {
                     return Interstitial(activity, config.adNetworkId, adKeywordsProvider, config.adUnitId)
                 }

                 throw IllegalArgumentException("Network '$selectedAdNetworkId' with networkType=${config.adNetworkType} isn't supported by this factory")
             }
         }
        throw IllegalArgumentException("Unknown network '$selectedAdNetworkId'")
    }
}
