package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode

import androidx.room.Entity

/**
 * An episode may appear once per tab, so reinserting the same pair aborts.
 */
@Entity(primaryKeys = ["tabKey", "episodeId"])
data class HomeTabPodcastEpisodeJoin(
    var tabKey: String,
    var podcastId: Long,
    val episodeId: Long,
    // Order of the episode within its tab
    var position: Int)
