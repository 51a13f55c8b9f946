/*
 * Pairs an episode id with a timestamp; both immutable non-null Longs.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

data class MinifiedDownloadedEpisodePOJO(val episodeId: Long, val timestamp: Long)
