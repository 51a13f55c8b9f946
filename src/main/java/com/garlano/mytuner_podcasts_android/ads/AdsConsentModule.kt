package com.garlano.mytuner_podcasts_android.ads

import app.ads.interstitials.InterstitialWrapper
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp

/**
 * The user's standing for ads: they show only to a free user, and are personalised only with
 * consent (AdManager.personalizedAdsDisabled).
 */
class AdsConsentModule(private val app: MyTunerPodcastApp) : InterstitialWrapper.EligibilityChecker {

    /** True when ads may be personalised. */
    val consent: Boolean
        get() = !AdManager.getInstance().personalizedAdsDisabled(app)

    /**
     * Only the free/paid state decides this. Consent never blocks ads; it only decides whether
     * they are personalised.
     */
    override fun canShowAds(): Boolean = app.isFree
}
