/*
 * The countries list, plus BaseResponse's success and error fields.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class CountriesResponse(
        @SerializedName("countries")
        val countries: List<Country>
): BaseResponse()
