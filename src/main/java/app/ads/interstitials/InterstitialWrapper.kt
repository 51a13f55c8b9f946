/*
 * Times interstitials and tries the factory's networks one by one, moving to the next network when
 * one fails. start records the first start time. onStart keeps the visible activity weakly.
 * registerInteraction counts a persisted interaction. Both onStart and registerInteraction call
 * showIfDue, which picks the moment; show then walks networksOrder by index.
 */
package app.ads.interstitials

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import app.ads.AdKeywordsProvider
import app.ads.interstitials.factory.InterstitialFactory
import app.ads.prefs.AdsPreferences
import java.lang.ref.WeakReference

/**
 * Decides when an interstitial shows: not before [InterstitialConfig.timeoutMillis] after [start],
 * then again once [InterstitialConfig.intervalMillis] has passed or
 * [InterstitialConfig.maxAttempts] interactions were counted since the last one. It is checked
 * when an activity starts and at each interaction, and the networks are tried in the factory's
 * order.
 */
class InterstitialWrapper(
    private val eligibilityChecker: EligibilityChecker,
    private val interstitialFactory: InterstitialFactory,
    private val adKeywordsProvider: AdKeywordsProvider,
    private val config: InterstitialConfig,
    private val adsPreferences: AdsPreferences
) {
    interface EligibilityChecker {
        fun canShowAds(): Boolean
    }

    /**
     * Zero means start has not been called yet.
     */
    private var startedAt = 0L
    /**
     * Zero until the first show, which lets that first show skip the interval check.
     */
    private var lastShownAt = 0L
    /**
     * Weak, so a finished activity is not kept alive; once it is cleared, showIfDue returns.
     */
    private var activity: WeakReference<Activity>? = null
    private var interstitial: InterstitialBase? = null

    fun start() {
        // Only the first call sets the time, so later calls do not push the timeout back.
        if (startedAt == 0L) startedAt = SystemClock.elapsedRealtime()
    }

    fun onStart(activity: Activity) {
        this.activity = WeakReference(activity)
        showIfDue()
    }

    fun registerInteraction() {
        // Kept in AdsPreferences, so the count carries across app restarts until the next show
        // resets it.
        adsPreferences.interactions = adsPreferences.interactions + 1
        showIfDue()
    }

    fun release() {
        interstitial?.release()
        interstitial = null
        // Until the next onStart, showIfDue finds no activity and shows nothing.
        activity = null
    }

    private fun showIfDue() {
        val activity = activity?.get() ?: return
        val now = SystemClock.elapsedRealtime()
        if (startedAt == 0L || now - startedAt < config.timeoutMillis || !eligibilityChecker.canShowAds()) return
        // Example: intervalMillis 60000, maxAttempts 5, last shown at 100000. At 130000 with 3
        // interactions it returns; with 5 interactions it shows; at 160000 it shows whatever the
        // count.
        if (lastShownAt != 0L && now - lastShownAt < config.intervalMillis && adsPreferences.interactions < config.maxAttempts) return

        // Set before any network answers, so a round where every network fails still starts a new
        // interval.
        lastShownAt = now
        adsPreferences.interactions = 0
        // Detaches the previous ad so it can neither show late nor trigger a failover.
        interstitial?.release()
        show(activity, 0)
    }

    private fun show(activity: Activity, networkIndex: Int) {
        // An index past the end of networksOrder ends the chain without a callback.
        val networkId = interstitialFactory.networksOrder.getOrNull(networkIndex) ?: return
        try {
            val next = interstitialFactory.createInterstitial(networkId, activity, adKeywordsProvider)
            interstitial = next
            // The identity check ignores failures from an ad that a newer round has already
            // replaced.
            next.show { if (interstitial === next) show(activity, networkIndex + 1) }
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from creating or showing is logged, and the next network
            // is tried.
            Log.w(TAG, e.message ?: networkId)
            show(activity, networkIndex + 1)
        }
    }

    companion object {
        private const val TAG = "InterstitialWrapper"
    }
}
