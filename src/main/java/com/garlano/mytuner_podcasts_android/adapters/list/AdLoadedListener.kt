/*
 * Empty NativeAdView load callback that the episode adapter passes when loading ads.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView

internal object AdLoadedListener : NativeAdView.AdLoadedListener {
    override fun onAdLoaded() {}
}
