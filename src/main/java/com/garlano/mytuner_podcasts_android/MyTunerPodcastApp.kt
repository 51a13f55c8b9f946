package com.garlano.mytuner_podcasts_android

import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import app.ads.prefs.AdsPreferences
import app.billing.BillingModule
import app.billing.BillingModuleImpl
import com.garlano.mytuner_podcasts_android.ads.AdsConsentModule
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper

class MyTunerPodcastApp : Application(), BillingModule.InitListener {

    override fun onCreate() {
        super.onCreate()
        sInstance = this
        // Ads and the remove-ads purchase
        sessionCount = AdsPreferences(this).startSession()
        adsConsentModule = AdsConsentModule(this)
        billingModule = BillingModuleImpl(this)
        billingModule.connect(this)
    }

    // Ads and the remove-ads purchase: ads show while the user is free, until the store reports
    // a verified purchase of the upgrade.
    @Volatile
    var isFree = true
        private set
    var sessionCount = 0L
        private set
    lateinit var adsConsentModule: AdsConsentModule
        private set
    lateinit var billingModule: BillingModule
        private set
    val metadataBundle: Bundle? by lazy {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }
    val proUrl: String
        get() = getString(R.string.pro_url)

    override fun onInitialized(hasPodcastUpgrade: Boolean) = setUpgraded(hasPodcastUpgrade)

    override fun onPurchaseCompleted() = setUpgraded(true)

    private fun setUpgraded(upgraded: Boolean) {
        isFree = !upgraded
        PreferencesHelper.getInstance(this).setDidBuyInApp(upgraded)
        BroadcastSenderManager.getInstance().sendBroadcast(BroadcastSenderManager.getInstance().createInAppIntent(), this)
    }

    companion object {
        private lateinit var sInstance: MyTunerPodcastApp

        @JvmStatic
        fun getInstance(): MyTunerPodcastApp = sInstance
    }
}
