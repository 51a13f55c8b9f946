/*
 * Checks AdManager against the Robolectric app: a small native ad that falls back to a house ad
 * when no network ad arrives, and the interstitial pacing set by interactions and elapsed time.
 * Each test resets the AdManager singleton, builds it on a plain activity and ends with onDestroy.
 * ShadowSystemClock moves time forward without waiting. The interaction count read from
 * AdsPreferences marks the points where pacing lets an interstitial through, because that is when
 * it drops back to 0.
 */
package com.garlano.mytuner_podcasts_android.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ads.prefs.AdsPreferences
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication() as MyTunerPodcastApp
    /**
     * Built once per test instance, and JUnit makes a new instance for each test.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun freshAdManager() {
        // AdManager is one per process, and the tests share one: start each from a new one.
        AdManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun listAdShowsHouseAdWhenNoAdArrives() {
        // Gives Picasso its context so the house ad's images can load.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val ads = AdManager.getInstance()
        ads.onCreate(activity)
        val adView = NativeAdView(activity)
        adView.setNativeAdsFactory(ads.getNativeAdsFactory())
        adView.setResource(R.layout.v_best_native_ad_small_v4)

        // Nothing has been loaded yet.
        assertTrue(adView.isIdle())
        adView.loadAd(app.adsConsentModule.consent, null)
        // Runs the work the load posted to the main looper, so the ad has settled before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idle()

        val headline = adView.findViewById<TextView>(R.id.appinstall_headline).text.toString()
        // Either house ad may be chosen, so both headlines pass; a failure message shows the
        // headline found.
        assertTrue(headline, headline == "myTuner Radio Free" || headline == "FEWS")
        assertEquals(View.VISIBLE, adView.findViewById<View>(R.id.appinstall_app_icon).visibility)
        ads.onDestroy()
    }

    @Test
    fun interstitialsFollowRemoteConfigTiming() {
        val ads = AdManager.getInstance()
        val prefs = AdsPreferences(app)
        ads.onCreate(activity)
        ads.onStart(activity, 0)

        // time_to_first_interstitial (600 s): none before, whatever the interactions
        repeat(3) { ads.showInterstitialForZapping() }
        // 599 s is one second short of the 600 s threshold, so onStart leaves all 3 interactions
        // counted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(599))
        ads.onStart(activity, 0)
        assertEquals(3, prefs.interactions)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // At exactly 600 s the next interaction brings the count back to 0.
        ads.showInterstitialForZapping()
        assertEquals(0, prefs.interactions)

        // then every interactions_between_interstitials (3) interactions
        repeat(2) { ads.showInterstitialForZapping() }
        assertEquals(2, prefs.interactions)
        ads.showInterstitialForZapping()
        assertEquals(0, prefs.interactions)

        // or once constant_time_between_interstitial has passed: 90 s / log10(sessions + 1),
        // within 120..300 s; 299 s in the first session
        ads.showInterstitialForZapping()
        // With one session, 90 / log10(2) ≈ 299 s, which lies inside 120..300; after 298 s the
        // single interaction is still counted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(298))
        ads.onStart(activity, 0)
        assertEquals(1, prefs.interactions)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        ads.onStart(activity, 0)
        assertEquals(0, prefs.interactions)
        ads.onDestroy()
    }
}
