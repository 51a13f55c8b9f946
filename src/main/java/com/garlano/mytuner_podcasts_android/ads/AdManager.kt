/*
 * Coordinates ad setup and interstitial scheduling across the app's activities through one lazily
 * created singleton. Each activity calls onCreate, then onStart, and later onDestroy. onCreate
 * initializes MobileAds, sets up the ad SDKs once, builds a shared InterstitialWrapper and marks
 * the manager Initialized; onStart marks it Running, hands the activity to the wrapper and may
 * refetch Firebase Remote Config. The wrapper takes its timing and attempt limits from
 * InterstitialParameters, which use fixed fallbacks until Remote Config exists, and gets ad
 * keywords from this object.
 */
package com.garlano.mytuner_podcasts_android.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import app.ads.AdKeywordsProvider
import app.ads.interstitials.InterstitialConfig
import app.ads.interstitials.InterstitialWrapper
import app.ads.provider.AdProvider
import app.ads.prefs.AdsPreferences
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.ads.usecase.AdsUseCase
import com.garlano.mytuner_podcasts_android.ad.usecase.AdsUseCaseImpl
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.json.JSONObject

class AdManager private constructor() : AdKeywordsProvider {
    companion object {
        @Volatile private var instance: AdManager? = null
        private val TAG = AdManager::class.java.toString()
        enum class State {
            NotInitialized, Initialized, Running
        }

        @JvmStatic
        fun getInstance(): AdManager {
            // Fast path without locking; the @Volatile field plus the second null check inside
            // synchronized make sure only one instance is ever created.
            instance?.let { return it }

            synchronized(AdManager::class.java) {
                if (instance == null) {
                    instance = AdManager()
                }
            }
            //noinspection ConstantConditions
            return instance!!
        }
    }

    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null
    private var firebaseLastFetchStarted: Long = 0
    private var firebaseOnCompleteListener: OnCompleteListener<Void>? = null

    private var adMobAppId: String? = null

    private var interstitialWrapper: InterstitialWrapper? = null

    private var state = Companion.State.NotInitialized
    /**
     * Counts live activities: raised in onCreate and lowered in onDestroy, so the wrapper is torn
     * down only when the last activity goes.
     */
    private var createdCount = 0
    private var startedCount = 0

    private var preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(MyTunerPodcastApp.getInstance().applicationContext)

    private var initializedSdks = false

    /**
     * Assigned only on the first onCreate; calling getNativeAdsFactory before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adsUseCase: AdsUseCase
    private var latestAdKeywords: MutableList<String>  = mutableListOf()

    private fun fetchRemoteConfig() {
        // Throttles fetches to one per 15 minutes (900,000 ms). For example, a fetch started 600 s
        // ago is skipped. The timestamp is taken when a fetch starts, so a fetch that fails also
        // holds off the next one.
        if (firebaseLastFetchStarted != 0L) {
            val difference = System.currentTimeMillis() - firebaseLastFetchStarted
            if (difference <= 15 * 60 * 1000) {
                Log.d(TAG, String.format("FirebaseRemoteConfig last fetch call was %d seconds ago, ignoring fetch", difference / 1000))
                return
            }
        }

        // Remote values are cached for 3600 s, or not at all in developer mode.
        var cacheExpiration = 3600 // 1 hour in seconds.
        if (firebaseRemoteConfig?.info?.configSettings?.isDeveloperModeEnabled == true) {
            cacheExpiration = 0
        }

        firebaseLastFetchStarted = System.currentTimeMillis()
        Log.d(TAG, "Firebase starting fetch")
        // The listener is created together with the config in initRemoteConfig, so no fetch
        // happens before that has run.
        firebaseOnCompleteListener?.let {
            firebaseRemoteConfig?.fetch(cacheExpiration.toLong())?.addOnCompleteListener(it)
        }
    }

    private fun initRemoteConfig() {
        // Idempotent: later calls keep the existing config and listener.
        if (firebaseRemoteConfig != null) return

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseOnCompleteListener = object : OnCompleteListener<Void> {

            override fun onComplete(task: Task<Void>) {
                val success = task.isSuccessful
                // Fetched values only take effect once activated, so a failed fetch leaves the
                // current values in use.
                if (success) firebaseRemoteConfig?.activateFetched()
                Log.d(TAG, "Firebase finished fetching -> SUCCESS=${success}")
            }

        }

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .build()
        firebaseRemoteConfig?.apply {
            setConfigSettings(configSettings)
            // The XML defaults answer getLong calls until a fetch is activated.
            setDefaults(R.xml.remote_config_defaults)
        }
        Log.d(TAG, "Firebase RemoteConfig initialized successfully")
    }

    private val interstitialParameters = InterstitialParameters()

    private inner class InterstitialParameters : InterstitialConfig {

        override val timeoutMillis: Long
            get() {
                // 600 s is used before Remote Config exists; after that the remote or default
                // value replaces it, and it is returned in ms (600 → 600,000).
                var seconds: Long = 600
                firebaseRemoteConfig?.let {
                    seconds = it.getLong("time_to_first_interstitial")
                }
                return seconds * 1000
            }

        override val intervalMillis: Long
            get() {
                var seconds: Long = 90

                firebaseRemoteConfig?.apply {
                    seconds = getLong("constant_time_between_interstitial")
                }

                // The interval shrinks as sessions grow and is then clamped to 120–300 s. With a
                // base of 600 and sessionCount 9, log10(10)=1 gives 600, which is clamped to 300.
                // With a base of 90 and 99 sessions, 90/2=45 is raised to 120. With 0 sessions the
                // division is by log10(1)=0, which rounds to Long.MAX_VALUE and ends up as 300.
                seconds = Math.round(seconds / Math.log10(MyTunerPodcastApp.getInstance().sessionCount.toInt() + 1.0))
                seconds = Math.min(seconds, 300)
                seconds = Math.max(seconds, 120)

                return seconds * 1000
            }

        override val maxAttempts: Int
            get() {
                var maxAttempts = 3
                firebaseRemoteConfig?.apply {
                    maxAttempts = getLong("interactions_between_interstitials").toInt()
                }
                return maxAttempts
            }
    }

    /**
     * Both flags also require the free app, so they are always false otherwise.
     */
    private val isInitialized: Boolean
        get() = state == Companion.State.Initialized && MyTunerPodcastApp.getInstance().isFree

    private val isRunning: Boolean
        get() = state == Companion.State.Running && MyTunerPodcastApp.getInstance().isFree

    fun getNativeAdsFactory(): AdProvider {
        return adsUseCase.getNativeAdsFactory()
    }

    @Synchronized
    fun onDestroy() {
        --createdCount
        // Earlier destroys return here, leaving state and the wrapper in place for the remaining
        // activities.
        if (createdCount > 0) return

        state = Companion.State.NotInitialized

        interstitialWrapper?.let {
            it.release()
            // Clearing the reference lets the next onCreate build a fresh wrapper.
            interstitialWrapper = null
        }
    }

    fun showInterstitialForZapping() {
        // The purchase flag defaults to false, so interactions are counted until a no-ads purchase
        // is recorded.
        val didBuyNoAds = preferences.getBoolean(MyTunerPodcastApp.getInstance().getString(R.string.pref_key_other_did_buy_inapp), false)
        if (isRunning && !didBuyNoAds) {
            interstitialWrapper?.registerInteraction()
        }
    }

    private fun markInitialized(activity: Activity) {
        state = Companion.State.Initialized
        // Remote Config is only set up in the free app, since isInitialized checks isFree.
        if (isInitialized) {
            initRemoteConfig()
        }
    }

    fun onCreate(activity: Activity) {
        synchronized(this) {
            ++createdCount

            MobileAds.initialize(activity.applicationContext, getAdMobID())
            MobileAds.setAppVolume(0.0f)

            val extras = JSONObject()

            if (personalizedAdsDisabled(MyTunerPodcastApp.getInstance())) {
                extras.put("gdpr", "1")
                extras.put("gdpr_consent_available", true)
            } else {
                extras.put("gdpr", "0")
                extras.put("gdpr_consent_available", false)
            }

            // SDK setup runs once per process and must come before the wrapper is built, because
            // the wrapper takes its factory from adsUseCase.
            if (!initializedSdks) {
                initializedSdks = true

                adsUseCase = AdsUseCaseImpl(MyTunerPodcastApp.getInstance())
                adsUseCase.initAdSdks()
            }

            // One wrapper is shared by all activities and is created only when none exists.
            interstitialWrapper ?:let {
                interstitialWrapper = InterstitialWrapper(
                    eligibilityChecker = MyTunerPodcastApp.getInstance().adsConsentModule,
                    interstitialFactory = adsUseCase.getInterstitialFactory(),
                    adKeywordsProvider = this,
                    config = interstitialParameters,
                    adsPreferences = AdsPreferences(MyTunerPodcastApp.getInstance())
                )
            }

            interstitialWrapper?.start()

            // Runs last, so Remote Config setup follows the wrapper's creation.
            markInitialized(activity)
        }
    }

    fun getAdMobID(): String? {
        // A non-null ID is cached. If the metadata is missing or lacks the key, the result is null
        // and the next call reads the metadata again.
        if (adMobAppId != null) return adMobAppId
        val metadata = MyTunerPodcastApp.getInstance().metadataBundle

        if (metadata != null) {
            adMobAppId = metadata.getString(MyTunerPodcastApp.getInstance().getString(R.string.manifest_key_pub_admob_ad_id))
            return adMobAppId
        }
        return null
    }

    override fun getAdKeywords(): List<String> {
        // Returns the live list, not a copy.
        return latestAdKeywords
    }

    fun personalizedAdsDisabled(context: Context): Boolean {
        // The preference defaults to true, so personalized ads count as disabled only if the user
        // has explicitly turned them off.
        val personalizedDisabled = !preferences.getBoolean(MyTunerPodcastApp.getInstance().getString(R.string.pref_key_other_consent_personalized_ads), true)
        val consentInformation = ConsentInformation.getInstance(context)
        // Both conditions must hold: a request outside the EEA never reports personalized ads as
        // disabled.
        return consentInformation.isRequestLocationInEeaOrUnknown() && personalizedDisabled
    }

    @Synchronized
    fun onStart(activity: Activity, containerRes: Int) {
        ++startedCount
        state = Companion.State.Running

        interstitialWrapper?.onStart(activity)

        // The refetch happens only after initRemoteConfig has created the config, i.e. after an
        // onCreate in the free app.
        firebaseRemoteConfig?.let {
           fetchRemoteConfig()
        }
    }

}
