package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Podcast(
    @PrimaryKey
    var podcast_id: Long,
    var name: String,
    var artist_name: String,
    var image_url_small: String,
    var image_url_large: String,
    var description: String?,
    var n_subscribers: Int,
    var n_episodes: Int
)
