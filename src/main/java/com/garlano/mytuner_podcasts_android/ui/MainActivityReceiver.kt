/*
 * Routes broadcasts sent to the main activity by their action string, turning each into a call on
 * the activity: playing the alarm, showing the next episode or an empty-state text, opening the
 * app rater, or showing a message. Intents with no action, or with no extras where a payload is
 * read, are dropped. The download and favorite cases start a coroutine on the default dispatcher.
 * The favorite case reads its stores there and switches to the main dispatcher before touching the
 * activity.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivityReceiver(val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        val intentAction = intent.action ?: return

        when (intentAction) {
            "alarm-play" -> activity.playAlarm()
            "next-episode" -> {
                // Bundle.getLong gives 0 when the key is missing, so this early return only fires
                // when the intent has no extras at all.
                val episodeId = intent.extras?.getLong("episodeId") ?: return
                // The service has already started the next episode: the player shows it, or only
                // becomes visible when the catalog does not hold it.
                activity.currentEpisodeId = episodeId
                // activity.currentEpisodeId is set in both branches, but store.currentEpisodeId is
                // set only when the store finds the episode.
                activity.store.findEpisode(episodeId)?.let { episode ->
                    activity.store.currentEpisodeId = episodeId
                    activity.showEpisode(episode, null)
                } ?: activity.setPlayerVisible(true)
            }
            "show-empty" -> {

                val providedText = intent.extras?.getString("text") ?: return
                activity.showEmpty(providedText)
            }
            "show-app-rater" -> {
                activity.showAppRater()
            }
            "download-completed" -> {
                val episodeId = intent.extras?.getLong("episodeId") ?: return
                // The work is handed to a coroutine with the episode id and the original intent,
                // and the receiver returns without waiting for it.
                CoroutineScope(Dispatchers.Default).launch {
                    DownloadCompletedCoroutine(activity, episodeId, intent)()
                }
            }
            "download-deleted" -> {
                val episodeName = intent.extras?.getString("episodeName") ?: return
                activity.showMessage(activity.getString(R.string.episode_deleted, episodeName))
            }
            "favorite-changed" -> {
                val podcastId = intent.extras?.getLong("podcastId") ?: return
                CoroutineScope(Dispatchers.Default).launch {
                    val favoritePodcast =
                        FavoritesManager.getInstance(activity.application).getFavoritePodcast(podcastId)

                    // A podcast still found in favorites is reported as subscribed, and its
                    // absence is reported as an unsubscribe.
                    if (favoritePodcast != null) {
                        val message = activity.getString(R.string.podcast_subscribed, favoritePodcast.name)
                        withContext(Dispatchers.Main) {
                            activity.showMessage(message)
                        }
                    } else {
                        // If the repository has no podcast for this id either, no message is
                        // shown.
                        MainRepository.getInstance(activity.application).getPodcastById(podcastId)?.let { podcast ->
                            val retryMsg =
                                activity.getString(R.string.podcast_unsubscribed, podcast.name)
                            withContext(Dispatchers.Main) { activity.showMessageWithRetry(retryMsg) }
                        }
                    }
                }
            }
        }
    }
}
