/*
 * Wraps a search request for Gson: app codename, search text, country code, locale, device token
 * and user token, with the text sent under the key search_terms. Values are fixed at construction,
 * so each query needs a new body. equals and hashCode cover all six strings.
 */
package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

class SearchBody(
        mAppCodename: String, mSearchTerm: String, mCountryCode: String, mLocale: String, mDeviceToken: String, mUserToken: String) {

    @SerializedName("app_codename")
    private val appCodename: String = mAppCodename
    /**
     * The whole string from mSearchTerm goes into this one key as given; nothing here splits or
     * trims it.
     */
    @SerializedName("search_terms")
    private val searchTerms: String = mSearchTerm
    @SerializedName("country_code")
    private val countryCode: String = mCountryCode
    @SerializedName("locale")
    private val locale: String = mLocale
    @SerializedName("device_token")
    private val deviceToken: String = mDeviceToken
    @SerializedName("user_token")
    private val userToken: String = mUserToken

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is SearchBody -> {
                appCodename == other.appCodename &&
                searchTerms == other.searchTerms &&
                countryCode == other.countryCode &&
                locale == other.locale &&
                deviceToken == other.deviceToken &&
                userToken == other.userToken
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = appCodename.hashCode()
        result = 31 * result + searchTerms.hashCode()
        result = 31 * result + countryCode.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + deviceToken.hashCode()
        result = 31 * result + userToken.hashCode()
        return result
    }

    override fun toString(): String {
        return "SearchBody(mAppCodename=$appCodename, mSearchTerm=$searchTerms, mCountryCode=$countryCode, mLocale=$locale, mDeviceToken=$deviceToken, mUserToken=$userToken)"
    }
}
