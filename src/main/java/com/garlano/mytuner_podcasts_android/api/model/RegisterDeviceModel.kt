/*
 * Carries a device token in a response; the token may be null.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class RegisterDeviceModel(
        @SerializedName("device_token")
        val deviceToken: String?
) : BaseResponse()
