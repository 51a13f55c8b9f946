package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode

import androidx.room.Entity

/**
 * An episode may appear once per tab, so reinserting the same pair aborts.
 */
@Entity(primaryKeys = ["tab_key", "episode_id"])
data class HomeTabPodcastEpisodeJoin(
    var tab_key: String,
    var podcast_id: Long,
    val episode_id: Long,
    // Order of the episode within its tab
    var mNOrd: Int)
