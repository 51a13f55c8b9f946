package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast

import androidx.room.Entity

/**
 * A podcast may appear once per tab; position sets its place in getPodcastsByTabKey.
 */
@Entity(primaryKeys = ["tabKey", "podcastId"])
data class HomeTabPodcastJoin (
    var tabKey: String,
    var podcastId: Long,
    // Order of the podcast within its tab
    var position: Int
)
