/*
 * Fetches a podcast's details, related podcasts and episodes from MainRepository and publishes
 * them through LiveData for the detail screen. Details and episodes load in two separate
 * main-thread scopes, so each request runs independently of the other. Both scopes are cancelled
 * when the ViewModel is cleared.
 */
package com.garlano.mytuner_podcasts_android.ui.podcast_details

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.api.model.PodcastDetail
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.exception.RequestException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PodcastDetailViewModel(app: Application, private val mainRepository : MainRepository) : AndroidViewModel(app) {

    /**
     * Each request type has its own Job so onCleared can cancel work still in flight; launches run
     * on Dispatchers.Main, so results can be assigned with value directly.
     */
    private val syncPodcastDeatilJob = Job()
    private val syncPodcastDeatilScope = CoroutineScope(syncPodcastDeatilJob + Dispatchers.Main)

    private val syncPodcastEpisodeJob = Job()
    private val syncPodcastEpisodeScope = CoroutineScope(syncPodcastEpisodeJob + Dispatchers.Main)

    var podcastDetails = MutableLiveData<PodcastDetail>()
    var episodesList = MutableLiveData<List<PodcastEpisode>>()
    var relatedPodcasts = MutableLiveData<List<Podcast>>()

    fun requestPodcastEpisodes(podcastId : Long) {
        syncPodcastEpisodeScope.launch {
            try {
                // An Error result and any thrown Throwable both end in an empty list, so the
                // observer gets a value once the request ends.
                when(val podcastEpisodes = mainRepository.getPodcastEpisodes(podcastId)){
                    is GenericViewResult.Ok -> { episodesList.value = podcastEpisodes.value.episodes }
                    is GenericViewResult.Error -> { episodesList.value = arrayListOf() }
                }
            } catch (t: Throwable) {
                episodesList.value = arrayListOf()
            }
        }
    }

    fun requestPodcastDetails(podcastId: Long) {
        syncPodcastDeatilScope.launch {
            try {
                // Only RequestException is caught below; any other exception thrown here is not
                // handled in this block.
                val result = mainRepository.getPodcastDetails(podcastId)
                // On Error or RequestException podcastDetails keeps its previous value and the
                // related list ends empty, so its observers learn that the load ended.
                if(result is GenericViewResult.Ok) {
                    podcastDetails.value = result.value.podcastDetail
                    relatedPodcasts.value = result.value.relatedPodcasts ?: arrayListOf()
                } else relatedPodcasts.value = arrayListOf()
            } catch (e: RequestException) {
                relatedPodcasts.value = arrayListOf()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling both jobs stops any pending request from writing to the LiveData after the
        // ViewModel is gone.
        syncPodcastDeatilJob.cancel()
        syncPodcastEpisodeJob.cancel()
    }

}
