/*
 * Holds the podcast list for one genre in the country saved in preferences. setGenre stores the
 * genre id and calls requestGenrePodcasts only when the id differs from the stored one.
 * requestGenrePodcasts runs as a coroutine on the main dispatcher under a single Job and writes
 * the result to podcastsList. onCleared cancels that Job.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.category.podcast_list

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperViewObserver
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.api.model.TopCountryPodcast
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.exception.RequestException
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DiscoveryCategoryGenresPodcastViewModel internal constructor(
    context: Application,
    private val mainRepository: MainRepository,
    private val sharedPreferencesObserver: SharedPreferencesHelperViewObserver
) : AndroidViewModel(context) {
    var podcastsList: MutableLiveData<List<Podcast>> = MutableLiveData()
    private val syncGenresJob: Job = Job()
    private val syncGenreScope: CoroutineScope = CoroutineScope(syncGenresJob + Dispatchers.Main)
    /**
     * Holds the last id passed to setGenre; setGenre reads it through getGenreId to decide whether
     * a new request is needed.
     */
    private val genreId: MutableLiveData<Long> = MutableLiveData()
    private val getGenreId: LiveData<Long>
        get() = genreId

    //region Async Requests
    /**
     * Request the podcast list of the genres
     *
     * @param genre_id the genre id
     */
    fun requestGenrePodcasts(genre_id: Long) {
        syncGenreScope.launch {
            try {
                // Without a saved country code the request ends here, and podcastsList is not
                // touched.
                val country = sharedPreferencesObserver.getSelectedCountry()?.countryCode ?: return@launch
                val result = mainRepository.getGenrePodcasts(genre_id, country)
                when (result) {
                    is GenericViewResult.Error -> {
                        podcastsList.value = ArrayList()
                    }
                    is GenericViewResult.Ok -> {
                        // A successful response whose podcasts field is null is shown as an empty
                        // list.
                        podcastsList.value = result.value.podcasts ?: ArrayList()
                    }
                }

            } catch (e: RequestException) {
                // Only RequestException is turned into an empty list here; any other exception
                // propagates out of the coroutine.
                podcastsList.value = ArrayList()
            }
        }
    }

    /**
     * Use this method whenever we need to set a different genre id here. This method checks previous and new id and may refresh the view data accordingly
     *
     * @param genre_id The id of the genre being viewed
     */
    fun setGenre(genre_id: Long) {
        // Example: setGenre(5) called twice starts one request, and a later setGenre(7) starts
        // another. The id is stored before the request runs, so repeating the same id does not
        // retry, even if the earlier request failed.
        if (getGenreId.value == null || genre_id != getGenreId.value) {
            genreId.value = genre_id
            requestGenrePodcasts(genre_id)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any request still running in syncGenreScope.
        syncGenresJob.cancel()
    }
}
