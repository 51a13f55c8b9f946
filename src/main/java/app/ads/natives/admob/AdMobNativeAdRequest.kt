/*
 * Loads one AdMob unified native ad and returns it as a bound view plus plain data. Keywords and
 * test devices collected beforehand go into each AdRequest, along with the non-personalized flag
 * when asked. Each arriving ad is built on the main thread, then handed to onReady. Load success
 * and failure go to the optional listener; other ad events are only logged.
 */
package app.ads.natives.admob

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import app.ads.natives.AdLayoutProvider
import app.ads.natives.NativeAdRequest
import app.ads.natives.OnAdLayoutReady
import app.ads.nativeview.NativeAdData
import app.ads.nativeview.NativeAdData.Icon
import app.ads.nativeview.NativeAdViewFinder
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdMobNativeAdRequest(private val adMobNativeId: String?) : NativeAdRequest() {
    /**
     * Test devices are recorded here and added to the request built in load.
     */
    private val testDevices = ArrayList<String>()

    override fun addTestDevice(deviceId: String) {
        testDevices.add(deviceId)
    }

    /**
     * Keywords are read when load builds its request, so ones added after a load call affect only
     * later loads.
     */
    private val keywords = ArrayList<String>()

    override fun addKeyword(keyword: String) {
        keywords.add(keyword)
    }

    override fun load(context: Context, disablePersonalizedAds: Boolean, adLayoutProvider: AdLayoutProvider, onReady: OnAdLayoutReady) {
        // A new AdLoader is built on every call, so each load issues its own request, while all
        // share the same adListener.
        val adLoader = AdLoader.Builder(context, adMobNativeId)
            .forUnifiedNativeAd { ad ->
                Handler(Looper.getMainLooper()).post {
                    // A fresh layout is requested per ad because createView nests its inflated
                    // view under a new parent, and a view can have only one parent.
                    val layout = adLayoutProvider.getLayout()
                    val adView = createView(context, layout, ad)
                    val data = createData(ad)
                    onReady.onLayoutReady(adView, data, layout)
                }
            }
            .withNativeAdOptions(NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build())
            .withAdListener(adListener)
            .build()

        val adRequestBuilder = AdRequest.Builder()
        keywords.forEach { adRequestBuilder.addKeyword(it) }
        testDevices.forEach { adRequestBuilder.addTestDevice(it) }
        if (disablePersonalizedAds) {
            // Ask AdMob for non-personalized ads
            val extras = Bundle()
            extras.putString("npa", "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        adLoader.loadAd(adRequestBuilder.build())
    }

    /**
     * Adds a MediaView only when the finder has a container for it. It registers the finder's
     * views as the ad's asset views before setNativeAd binds the ad. Last, it nests the inflated
     * layout inside the ad view.
     */
    private fun createView(context: Context, viewFinder: NativeAdViewFinder, ad: UnifiedNativeAd): View {
        var mediaView: MediaView? = null
        val container: ViewGroup? = viewFinder.getMediaViewContainer()
        if (container != null) {
            mediaView = MediaView(context)
            container.addView(mediaView, MATCH_PARENT, MATCH_PARENT)
        }

        val adView = UnifiedNativeAdView(context)
        adView.iconView = viewFinder.getIconView()
        adView.mediaView = mediaView
        adView.headlineView = viewFinder.getHeadlineView()
        adView.callToActionView = viewFinder.getCallToActionView()
        adView.priceView = viewFinder.getPriceView()
        adView.setNativeAd(ad)

        adView.addView(viewFinder.getInflatedView(), MATCH_PARENT, MATCH_PARENT)

        return adView
    }

    /**
     * Icon data is chosen in order: drawable, then URI, else AdMobIconEmpty. For example, an icon
     * with no drawable but a URI becomes Icon.Uri.
     */
    private fun createData(ad: UnifiedNativeAd): NativeAdData {
        var iconData: Icon? = null
        val icon = ad.icon
        if (icon == null) {
            iconData = Icon.AdMobIconEmpty
        } else {
            val drawable: Drawable? = icon.getDrawable()
            if (drawable != null) {
                iconData = Icon.Drawable(drawable)
            } else {
                val uri: Uri? = icon.getUri()
                if (uri != null) {
                    iconData = Icon.Uri(uri)
                } else {
                    iconData = Icon.AdMobIconEmpty
                }
            }
        }

        val hasMedia: Boolean
        // Media counts as present when the ad has video or at least one image. A null image list
        // counts as none.
        hasMedia = if (ad.getVideoController().hasVideoContent()) {
            true
        } else {
            (ad.getImages() != null) && ad.getImages().size > 0
        }

        return NativeAdData(
                iconData,
                hasMedia,
                ad.getHeadline(),
                ad.getCallToAction(),
                ad.getPrice()
        )
    }

    /**
     * Shared by every loader this request builds. Listener is read when an event fires, so a
     * listener set after load still gets the result.
     */
    private val adListener = object : AdListener() {
        override fun onAdClicked() {
            Log.e(AdMobNativeLogTag.getTag(), "onAdOpened")
        }

        override fun onAdClosed() {
            Log.e(AdMobNativeLogTag.getTag(), "onAdClosed")
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Log.e(AdMobNativeLogTag.getTag(), "onAdFailedToLoad: $errorCode")
            listener?.onAdFailedToLoad()
        }

        override fun onAdLeftApplication() {
            Log.e(AdMobNativeLogTag.getTag(), "onAdLeftApplication")
        }

        override fun onAdLoaded() {
            Log.e(AdMobNativeLogTag.getTag(), "onAdLoaded")
            listener?.onAdLoaded()
        }

        override fun onAdOpened() {
            Log.e(AdMobNativeLogTag.getTag(), "onAdOpened")
        }
    }
}
