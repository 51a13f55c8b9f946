/*
 * Holds search matches split into podcast and episode lists, each of which may be null.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class SearchResult(
    @SerializedName("podcasts") val podcasts: List<Podcast>?,
    @SerializedName("episodes") val episodes: List<SearchEpisode>?
): BaseResponse()
