/*
 * Base for native ad requests: add test devices and keywords, optionally set a listener, then call
 * load.
 */
package app.ads.natives

import android.content.Context

abstract class NativeAdRequest{
    public var listener: NativeAdListener? = null

    abstract fun addTestDevice(deviceId: String)

    abstract fun addKeyword(keyword: String)

    abstract fun load(context: Context, disablePersonalizedAds: Boolean, adLayoutProvider: AdLayoutProvider, onReady: OnAdLayoutReady)
}
