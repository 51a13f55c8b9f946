package app.ads.natives

import android.view.View
import app.ads.nativeview.NativeAdData
import app.ads.nativeview.NativeAdViewFinder

/**
 * Receives the finished ad view, its extracted data and the finder used.
 */
interface OnAdLayoutReady{
    fun onLayoutReady(view: View, data: NativeAdData, finder: NativeAdViewFinder)
}
