package com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces

/**
 * Single query for whether onboarding has been completed.
 */
interface SharedPreferencesHelperOnBoarding {
    /**
     * Only a read is offered through this interface; nothing here sets the flag.
     */
    fun onBoardingFlagIsSet(): Boolean
}
