/*
 * Loads the top podcasts for a given language id from MainRepository and publishes them through
 * the podcastsList LiveData. requestTopPodcastsLanguage launches a coroutine on the main
 * dispatcher in a scope that onCleared cancels, so no load outlives the ViewModel. On success the
 * podcasts are published, with a null podcast list replaced by an empty one. An Error result or
 * any thrown exception also publishes an empty list.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.language.top_podcast

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.api.model.TopCountryPodcast
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.exception.RequestException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DiscoveryLanguageTopPodcastViewModel(
    context: Application,
    private val mainRepository: MainRepository
) : AndroidViewModel(context) {

    private val _language_id = MutableLiveData<String>()

    /**
     * Parent job of every load started here; cancelled in onCleared.
     */
    private val syncLanguageTopPodcastJob: Job = SupervisorJob()
    /**
     * The main dispatcher allows LiveData.value to be set directly from the coroutine.
     */
    private val syncLanguageTopPodcastScope = CoroutineScope(syncLanguageTopPodcastJob + Dispatchers.Main)

    /**
     * An empty list covers a failure and a response with no podcasts alike.
     */
    var podcastsList: MutableLiveData<List<Podcast>> = MutableLiveData()

    override fun onCleared() {
        super.onCleared()
        syncLanguageTopPodcastJob.cancel()
    }

    /**
     * language_id goes to the repository unchanged. Repeated calls start separate loads, and the
     * one that finishes last sets the list, which may not be the language requested last.
     */
    fun requestTopPodcastsLanguage(language_id: String) {
        syncLanguageTopPodcastScope.launch {
            try {
                // An Error result publishes an empty list, so observers still get a value.
                when (val result: GenericViewResult<TopCountryPodcast> = mainRepository.getTopPodcastsByLanguage(language_id)) {
                    is GenericViewResult.Ok -> {
                        // The response's podcasts can be null; the elvis fallback keeps observers
                        // from receiving null.
                        podcastsList.value = result.value.podcasts ?: ArrayList()
                    }
                    is GenericViewResult.Error -> podcastsList.value = ArrayList()
                }
            } catch (e: RequestException) {
                // A RequestException publishes an empty list, and so does any other throwable.
                podcastsList.value = ArrayList()
            } catch (t: Throwable) {
                podcastsList.value = ArrayList()
            }
        }
    }
}
