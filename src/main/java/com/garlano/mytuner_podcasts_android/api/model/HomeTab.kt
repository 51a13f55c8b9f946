package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

/**
 * A home tab; its items are podcasts, or episodes when each item carries one.
 */
data class HomeTab(
        @SerializedName("name")
        val name: String,
        @SerializedName("tab_key")
        val tabKey: String,
        @SerializedName("items")
        val items: List<SearchEpisode>
)
