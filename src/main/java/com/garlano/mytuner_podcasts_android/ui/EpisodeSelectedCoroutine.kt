package com.garlano.mytuner_podcasts_android.ui

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpisodeSelectedCoroutine(
    private val activity: MainActivity,
    private val podcastId: Long,
    private val episodeId: Long,
) {
    suspend operator fun invoke() {
        // Marks the selection as pending when the podcast is the one in the player but the store has
        // no such episode yet, which sends this call into the else branch below.
        if (activity.store.currentPodcastId == podcastId) {
            if (!activity.store.containsEpisode(episodeId)) {
                activity.isSelectionPending = true
            }
        }

        // Pass once through the main dispatcher before updating the selection
        withContext(Dispatchers.Main) {}

        if (activity.store.currentPodcastId == podcastId && !activity.isSelectionPending) {
            activity.selectedEpisodeId = episodeId
            activity.store.currentEpisodeId = episodeId
            activity.store.currentPodcastId = podcastId

            // With no stored episode the UI is not refreshed, but playback is still requested
            // below.
            activity.store.findEpisode(episodeId)?.let { episode ->
                activity.runOnUiThread {
                    activity.store.currentEpisodeId = episode.episodeId
                    activity.store.currentPodcastId = episode.podcastId
                    activity.showEpisode(episode, null)
                }
            }

            // The episode id, as a string, is the media id; "new_play_list" false is passed with
            // the request.
            activity.playerController.getTransportControls()?.playFromMediaId(episodeId.toString(),
                Bundle()
                    .apply { putBoolean("new_play_list", false) })
        } else {
            // Records the selection and playback state, and clears a pending flag set above.
            activity.selectedEpisodeId = episodeId
            activity.store.updatePlayback(
                podcastId = podcastId,
                episodeId = episodeId
            )
            activity.store.currentEpisodeId = episodeId
            activity.store.currentPodcastId = podcastId
            if (activity.isSelectionPending) {
                activity.isSelectionPending = false
            }
        }
    }
}
