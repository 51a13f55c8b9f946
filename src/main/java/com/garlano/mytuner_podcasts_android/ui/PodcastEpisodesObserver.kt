/*
 * Consumes each episode-list event at most once and, in a new coroutine, passes the list with the
 * store's current episode to the activity's loadEpisodes. Handled events, null lists and a missing
 * current episode lead to no call.
 */
package com.garlano.mytuner_podcasts_android.ui

import androidx.lifecycle.Observer
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.util.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PodcastEpisodesObserver(private val activity: MainActivity) : Observer<Event<List<PodcastEpisode>?>> {
    override fun onChanged(t: Event<List<PodcastEpisode>?>) {
        handleEpisodes(t)
    }

    private fun handleEpisodes(event: Event<List<PodcastEpisode>?>) {
        // Safely consume the Event instance
        event.getContentIfNotHandled()?.let { episodes ->
            val coroutineScope = CoroutineScope(SupervisorJob())
            // With no dispatcher given, this runs on Dispatchers.Default, outside any lifecycle
            // scope.
            coroutineScope.launch {
                val currentEpisode = activity.store.currentEpisode()
                currentEpisode?.let { activity.loadEpisodes(episodes, it) }
            }
        }
    }
}
