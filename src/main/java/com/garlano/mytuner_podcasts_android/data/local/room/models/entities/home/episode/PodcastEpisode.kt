package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PodcastEpisode(
    @PrimaryKey
    var episode_id: Long,
    var podcast_id: Long,
    var title: String,
    var media_url: String,
    var duration: Int,
    var publish_date: String,
    var parsed_date: Long,
    var is_explicit: Boolean
)
