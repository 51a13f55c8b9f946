/*
 * Stores one podcast keyed by its id, with names, two image URLs, counts and a description, which
 * is the only field allowed to be null.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Podcast(
    @PrimaryKey
    var podcastId: Long,
    var name: String,
    var artistName: String,
    var imageUrlSmall: String,
    var imageUrlLarge: String,
    var description: String?,
    var subscriberCount: Int,
    var episodeCount: Int
)
