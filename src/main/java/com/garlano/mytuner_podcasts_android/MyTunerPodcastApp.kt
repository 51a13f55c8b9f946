/*
 * Sets up the application's process-wide state in onCreate. It counts a session, creates the
 * consent module and the billing module, and connects billing with the app itself as the listener.
 * The billing callbacks flip isFree, store the result and broadcast it. The download database,
 * cache, manager and tracker are built lazily on first use and share one database provider.
 */
package com.garlano.mytuner_podcasts_android

import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import app.ads.prefs.AdsPreferences
import app.billing.BillingModule
import app.billing.BillingModuleImpl
import com.garlano.mytuner_podcasts_android.ads.AdsConsentModule
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.managers.player.contentcatalogs.PodcastEpisodesInPlayerCatalog
import com.garlano.mytuner_podcasts_android.services.downlaod.MyTunerPlayerDownloadTracker
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper

class MyTunerPodcastApp : Application(), BillingModule.InitListener {

    override fun onCreate() {
        super.onCreate()
        // Set first, so getInstance already works for the modules built below.
        sInstance = this
        // Ads and the remove-ads purchase
        sessionCount = AdsPreferences(this).startSession()
        adsConsentModule = AdsConsentModule(this)
        billingModule = BillingModuleImpl(this)
        // Connecting last ensures that both modules exist before any billing callback arrives.
        billingModule.connect(this)
    }

    // Ads and the remove-ads purchase: ads show while the user is free, until the store reports
    // a verified purchase of the upgrade.
    @Volatile
    var isFree = true
        /**
         * Volatile because the billing callbacks write the flag while other threads may read it.
         */
        private set
    /**
     * The value returned by startSession in onCreate: 1 on the first launch, then one more for
     * each process start.
     */
    var sessionCount = 0L
        private set
    lateinit var adsConsentModule: AdsConsentModule
        private set
    lateinit var billingModule: BillingModule
        private set
    /**
     * Read once, on first access; it is null when the manifest declares no meta-data.
     */
    val metadataBundle: Bundle? by lazy {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }
    /**
     * Read from resources on every access.
     */
    val proUrl: String
        get() = getString(R.string.pro_url)

    // Player and downloads: the player's episode catalogue; the download cache (which the player
    // also reads), the download manager and the tracker registered with it, made on first use.
    val playerPodcastEpisodesCatalog = PodcastEpisodesInPlayerCatalog()
    private val exoDatabaseProvider by lazy { ExoDatabaseProvider(this) }
    /**
     * Downloads live under filesDir/downloads, and NoOpCacheEvictor never evicts them. Being lazy,
     * the cache is created once per app object.
     */
    val downloadCache: Cache by lazy { SimpleCache(File(filesDir, "downloads"), NoOpCacheEvictor(), exoDatabaseProvider) }
    private val downloads by lazy {
        // Runnable::run runs the manager's callbacks on the thread that posts them. The tracker is
        // added as a listener before anyone can get the manager.
        val manager = DownloadManager(this, exoDatabaseProvider, downloadCache, DefaultHttpDataSource.Factory(), Runnable::run)
        val tracker = MyTunerPlayerDownloadTracker(this, manager)
        manager.addListener(tracker)
        Pair(manager, tracker)
    }
    /**
     * The manager and the tracker come from the same lazy pair, so they always belong together.
     */
    val downloadManager: DownloadManager get() = downloads.first
    fun getDownloadTracker(): MyTunerPlayerDownloadTracker = downloads.second

    override fun onInitialized(hasPodcastUpgrade: Boolean) = setUpgraded(hasPodcastUpgrade)

    override fun onPurchaseCompleted() = setUpgraded(true)

    /**
     * Store and broadcast both run on every callback, even when the value has not changed.
     */
    private fun setUpgraded(upgraded: Boolean) {
        isFree = !upgraded
        PreferencesHelper.getInstance(this).setDidBuyInApp(upgraded)
        BroadcastSenderManager.getInstance().sendBroadcast(BroadcastSenderManager.getInstance().createInAppIntent(), this)
    }

    companion object {
        /**
         * Calling getInstance before onCreate throws, because the property is lateinit.
         */
        private lateinit var sInstance: MyTunerPodcastApp

        @JvmStatic
        fun getInstance(): MyTunerPodcastApp = sInstance
    }
}
