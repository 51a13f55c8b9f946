package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * The home screen of a country: its tabs in order.
 */
data class Home(
        @SerializedName("tabs")
        val tabs: List<HomeTab>
): BaseResponse()
