package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast

import androidx.room.Entity

/**
 * A podcast may appear once per tab; mNOrd sets its place in getPodcastsByTabKey.
 */
@Entity(primaryKeys = ["tab_key", "podcast_id"])
data class HomeTabPodcastJoin (
    var tab_key: String,
    var podcast_id: Long,
    // Order of the podcast within its tab
    var mNOrd: Int
)
