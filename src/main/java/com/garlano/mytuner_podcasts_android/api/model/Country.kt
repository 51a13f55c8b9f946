/*
 * A country from the countries list: its code, display name and the URL of its flag image.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class Country(
        @SerializedName("country_code")
        val countryCode: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("flag_url")
        val flagUrl: String
)
