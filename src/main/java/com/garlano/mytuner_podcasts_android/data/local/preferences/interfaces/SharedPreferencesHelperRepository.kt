package com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces

import com.garlano.mytuner_podcasts_android.api.model.Country

/**
 * setTabsCountry takes the same Country model that the view observer stores as the selected
 * country.
 */
interface SharedPreferencesHelperRepository {
    /**
     * Null is accepted, so a caller may pass a country that is not set.
     */
    fun setTabsCountry(country: Country?)
    fun isMobileDataDownloadAllowed(): Boolean
}
