/*
 * Collects device and app details into one Gson request body: serial number, device type, OS
 * version, locale, hardware model, screen size, country code, app codename and app version. The
 * JSON keys come from @SerializedName, so renaming a Kotlin property leaves the wire format
 * unchanged. All ten fields are immutable, and all ten take part in equals and hashCode.
 */
package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

class RegisterDeviceBody(
        mSerialNumber: String,
        mDeviceType: String,
        mOsVersion: String,
        mLocale: String,
        mHwModel: String,
        mScreenWidth: Int,
        mScreenHeight: Int,
        mCountryCode: String,
        mAppCodename: String,
        mAppVersion: String) {

    @SerializedName("serial_number")
    private val serialNumber: String = mSerialNumber
    @SerializedName("device_type")
    private val deviceType: String = mDeviceType
    @SerializedName("os_version")
    private val osVersion: String = mOsVersion
    @SerializedName("locale")
    private val locale: String = mLocale
    /**
     * The constructor takes this value as mHwModel, while it is sent under the key hardware_model.
     */
    @SerializedName("hardware_model")
    private val hardwareModel: String = mHwModel
    /**
     * Width and height are plain Ints, so hashCode adds them as they are with no hashing step; a
     * 1080 by 1920 screen contributes 1080 and then 1920 to the running value.
     */
    @SerializedName("screen_width")
    private val screenWidth: Int = mScreenWidth
    @SerializedName("screen_height")
    private val screenHeight: Int = mScreenHeight
    @SerializedName("country_code")
    private val countryCode: String = mCountryCode
    @SerializedName("app_codename")
    private val appCodename: String = mAppCodename
    @SerializedName("app_version")
    private val appVersion: String = mAppVersion

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is RegisterDeviceBody -> {
                serialNumber == other.serialNumber &&
                deviceType == other.deviceType &&
                osVersion == other.osVersion &&
                locale == other.locale &&
                hardwareModel == other.hardwareModel &&
                screenWidth == other.screenWidth &&
                screenHeight == other.screenHeight &&
                countryCode == other.countryCode &&
                appCodename == other.appCodename &&
                appVersion == other.appVersion
            }
            else -> false
        }
    }

    /**
     * Int arithmetic here wraps silently on overflow, which does no harm, since only agreement
     * with equals matters and not the size of the number.
     */
    override fun hashCode(): Int {
        var result = serialNumber.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + hardwareModel.hashCode()
        result = 31 * result + screenWidth
        result = 31 * result + screenHeight
        result = 31 * result + countryCode.hashCode()
        result = 31 * result + appCodename.hashCode()
        result = 31 * result + appVersion.hashCode()
        return result
    }

    override fun toString(): String {
        return "RegisterDevice(mSerialNumber=$serialNumber, mDeviceType=$deviceType, mOsVersion=$osVersion, mLocale=$locale, mHwModel=$hardwareModel, mScreenWidth=$screenWidth, mScreenHeight=$screenHeight, mCountryCode=$countryCode, mAppCodename=$appCodename, mAppVersion=$appVersion)"
    }
}
