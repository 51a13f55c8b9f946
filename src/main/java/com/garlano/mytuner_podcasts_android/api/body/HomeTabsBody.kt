/*
 * Carries country code, locale, app codename, device token and user token as a Gson request body,
 * with the JSON keys set by @SerializedName. equals compares all five strings and hashCode mixes
 * the same five, which keeps equal bodies hashing equally; a field added to one of them has to be
 * added to the other.
 */
package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

class HomeTabsBody(mCountryCode: String, mLocale: String, mAppCodename: String, mDeviceToken: String, mUserToken: String) {

    @SerializedName("country_code")
    private val countryCode: String = mCountryCode
    @SerializedName("locale")
    private val locale: String = mLocale
    @SerializedName("app_codename")
    private val appCodename: String = mAppCodename
    @SerializedName("device_token")
    private val deviceToken: String = mDeviceToken
    @SerializedName("user_token")
    private val userToken: String = mUserToken

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is HomeTabsBody -> {
                countryCode == other.countryCode &&
                    locale == other.locale &&
                    appCodename == other.appCodename &&
                    deviceToken == other.deviceToken &&
                    userToken == other.userToken
            }
            else -> false
        }
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, so position
     * matters: swapping the values passed for country code and locale gives a different result
     * even though the same strings are present.
     */
    override fun hashCode(): Int {
        var result = countryCode.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + appCodename.hashCode()
        result = 31 * result + deviceToken.hashCode()
        result = 31 * result + userToken.hashCode()
        return result
    }

    override fun toString(): String {
        return "HomeTabsBody(mCountryCode=$countryCode, mLocale=$locale, mAppCodename=$appCodename, mDeviceToken=$deviceToken, mUserToken=$userToken)"
    }
}
