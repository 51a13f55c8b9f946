/*
 * Loads podcast details for a list of episodes and pushes them into the player catalog, the media
 * session and the episode screen. Invoking it launches a child job in the caller's scope, stores
 * it on the activity as setDataJob and returns at once. The job first asks the repository for
 * remote details. Any failure, whether an error result, a missing detail or an exception from the
 * later steps, drops into a fallback built from the locally stored podcast. Both paths run the
 * same sequence: fill the catalog, read its podcast id, load the large image, update the media
 * player, then refresh the UI on the main thread.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.os.Bundle
import com.garlano.mytuner_podcasts_android.api.model.PodcastDetail
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.managers.player.contentcatalogs.PodcastEpisodesInPlayerCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SetDataInPlayerCoroutine(
    private val activity: MainActivity,
    private val episodes: List<PodcastEpisode>,
    private val playerCatalog: PodcastEpisodesInPlayerCatalog,
    private val episode: PodcastEpisode
) {
    suspend operator fun CoroutineScope.invoke() {
        activity.setDataJob = launch {
            setDataInPlayer()
        }
    }

    private suspend fun setDataInPlayer() {
        // Any failure while loading remote details falls back to the locally stored podcast
        try {
            // episodes must not be empty: an empty list throws here and goes straight to the
            // fallback, which looks up episode.podcastId instead.
            val result = MainRepository.getInstance(activity.application)
                .getPodcastDetails(episodes[0].podcastId)
            when (result) {
                is GenericViewResult.Ok -> {
                    val podcastDetail = result.value.podcastDetail ?: throw Throwable("No podcast details")
                    playerCatalog.setPlayerPodcastEpisodes(
                        episodes,
                        podcastDetail
                    )
                    // Read only after the catalog has been filled with this podcast.
                    val podcastId = playerCatalog.podcastId
                    activity.imageLoader.load(podcastDetail.imageUrlLarge)
                    updateMediaPlayer(podcastId)
                    activity.runOnUiThread {
                        activity.updateEpisodeUi(episode, podcastDetail)
                    }
                }
                is GenericViewResult.Error -> throw Throwable(result.exception.message)
            }
        } catch (ex: Throwable) {
            val podcastEntity = MainRepository.getInstance(activity.application)
                .getPodcastById(
                    episode.podcastId
                )
            // With no stored podcast either, nothing further happens.
            podcastEntity?.let {
                val podcastDetailFromEntity = PodcastDetail(
                    id = it.podcastId,
                    name = it.name,
                    artistName = it.artistName,
                    imageUrlSmall = it.imageUrlSmall,
                    imageUrlLarge = it.imageUrlLarge,
                    subscriberCount = it.subscriberCount,
                    episodeCount = it.episodeCount,
                    description = it.description ?: ""
                )
                playerCatalog.setPlayerPodcastEpisodes(
                    episodes,
                    podcastDetailFromEntity
                )
                val podcastId = playerCatalog.podcastId

                // Unlike the remote path, a failed image load here only clears the loader instead
                // of aborting the update.
                try {
                    activity.imageLoader.load(podcastDetailFromEntity.imageUrlLarge)
                } catch (ex: Throwable) {
                    activity.imageLoader.clear()
                }

                updateMediaPlayer(podcastId)

                activity.runOnUiThread {
                    activity.updateEpisodeUi(episode, podcastDetailFromEntity)
                }
            }
        }
    }

    private fun updateMediaPlayer(podcastId: Long) {
        activity.updateMediaSession()
        activity.playerController.setSource(
            activity.currentEpisodeId.toString(),
            podcastId.toString()
        )
        // Playback restarts from the playlist, flagged with new_play_list, only when there is a
        // current playlist id and transport controls are available; otherwise only the source is
        // set.
        activity.currentPlaylistId?.let { currentPlaylistId ->
            activity.playerController.getTransportControls()?.let { transporter ->
                val bundle = Bundle()
                bundle.putBoolean("new_play_list", true)
                transporter.playFromMediaId(currentPlaylistId.toString(), bundle)
            }
        }
    }

}
