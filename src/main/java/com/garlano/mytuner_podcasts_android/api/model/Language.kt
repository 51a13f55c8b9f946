/*
 * A language from the languages list: its string id and display name.
 */
package com.garlano.mytuner_podcasts_android.api.model

import com.google.gson.annotations.SerializedName

data class Language(
        @SerializedName("language_id")
        val languageId: String,
        @SerializedName("name")
        val name: String
)
