/*
 * Sends the app codename and device token together with two push tokens, one from the OS and one
 * from Firebase, as a Gson request body. All four are non-null Strings, and equals and hashCode
 * compare and combine all four in the same order.
 */
package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

class RegisterPushTokenBody(mAppCodename: String, mDeviceToken: String, mOSPushToken: String, mFirebasePushToken: String) {

    @SerializedName("app_codename")
    private val appCodename: String = mAppCodename
    @SerializedName("device_token")
    private val deviceToken: String = mDeviceToken
    @SerializedName("os_push_token")
    private val osPushToken: String = mOSPushToken
    @SerializedName("firebase_push_token")
    private val firebasePushToken: String = mFirebasePushToken

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is RegisterPushTokenBody -> {
                appCodename == other.appCodename &&
                deviceToken == other.deviceToken &&
                osPushToken == other.osPushToken &&
                firebasePushToken == other.firebasePushToken
            }
            else -> false
        }
    }

    /**
     * Equal hashes do not prove equal bodies; HashMap and HashSet fall back to equals, which
     * checks all four strings.
     */
    override fun hashCode(): Int {
        var result = appCodename.hashCode()
        result = 31 * result + deviceToken.hashCode()
        result = 31 * result + osPushToken.hashCode()
        result = 31 * result + firebasePushToken.hashCode()
        return result
    }

    override fun toString(): String {
        return "RegisterPushTokenBody(mAppCodename=$appCodename, mDeviceToken=$deviceToken, mOSPushToken=$osPushToken, mFirebasePushToken=$firebasePushToken)"
    }
}
