package com.garlano.mytuner_podcasts_android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.util.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The player's selection shared by the main and alarm screens: the current podcast and episode,
 * and the current podcast's episodes, sent as an event each time a podcast is set.
 */
class MainViewModel(context: Application, private val mainRepository: MainRepository) : AndroidViewModel(context) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main lets
     * LiveData values be set directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val episodesEvent = MutableLiveData<Event<List<PodcastEpisode>?>>()
    private var episodes: List<PodcastEpisode> = emptyList()
    private var currentEpisodeId: Long? = null

    fun getEpisodesEvent(): LiveData<Event<List<PodcastEpisode>?>> = episodesEvent

    /**
     * Null until an id is set and episodes holding that id have loaded.
     */
    fun getCurrentEpisode(): PodcastEpisode? = episodes.find { it.episodeId == currentEpisodeId }

    fun setCurrentEpisode(episodeId: Long) {
        currentEpisodeId = episodeId
    }

    /** Loads the podcast's episodes and sends them; the current episode is looked up among them. */
    fun setCurrentPodcast(podcastId: Long) {
        scope.launch {
            val result = mainRepository.getPodcastEpisodes(podcastId)
            // On an error the earlier episodes stay and no event is sent.
            if (result is GenericViewResult.Ok) {
                // Null episodes count as none, so an empty list is still sent.
                episodes = result.value.episodes ?: emptyList()
                episodesEvent.value = Event(episodes)
            }
        }
    }

    suspend fun loadDownloadInfo(episodeId: Long): BasicVerticalEpisodePOJO? =
        DownloadRepository.getInstance(getApplication()).getEpisode(episodeId)

    /** Keeps the episode as the last heard one (the alarm's default), and it and its podcast locally, as "in progress" joins them. */
    fun saveEpisodeDetails(podcastId: Long, episodeId: Long) {
        val preferences = PreferencesHelper.getInstance(getApplication())
        // A chosen episode is saved once: when chosen, and not again when the player reports it.
        if (preferences.getLastPlayedEpisodeId() == episodeId) return
        preferences.setLastPlayedEpisodePodcastId(podcastId)
        preferences.setLastPlayedEpisodeId(episodeId)
        // Preferences are already written above, so a failed or cancelled store does not undo
        // them.
        scope.launch { mainRepository.storeEpisode(episodeId, podcastId) }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels pending loads and stores, so no event is sent after the ViewModel is cleared.
        scope.cancel()
    }
}
