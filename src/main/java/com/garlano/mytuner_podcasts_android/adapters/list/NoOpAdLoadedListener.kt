/*
 * Ad-load listener that does nothing, for loads whose completion is ignored.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView

object NoOpAdLoadedListener : NativeAdView.AdLoadedListener {
    override fun onAdLoaded() {
    }
}
