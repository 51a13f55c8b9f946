/*
 * Keeps the search screen's state in LiveData. Queries for the selected country go through the
 * repository on the main dispatcher and publish episode and podcast lists, a spinner flag, a retry
 * flag and toast events. Top searches load separately for the same country. When no country is
 * selected, both operations do nothing. setQuery coroutines run under modelJob, which onCleared
 * cancels.
 */
package com.garlano.mytuner_podcasts_android.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperViewObserver
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.api.model.SearchEpisode
import com.garlano.mytuner_podcasts_android.api.model.TopSearch
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Locale

class SearchViewModel(
        context: Application,
        private val sharedPreferencesObserver: SharedPreferencesHelperViewObserver,
        private val mainRepository: MainRepository
) : AndroidViewModel(context) {

    private val modelJob = SupervisorJob()
    /**
     * With a SupervisorJob, a failed search coroutine does not cancel uiScope, so later setQuery
     * calls can still launch.
     */
    private val uiScope = CoroutineScope(modelJob + Dispatchers.Main)

    val topSearches: MutableLiveData<List<TopSearch>> = MutableLiveData()

    val _retrySearch: MutableLiveData<Boolean> = MutableLiveData()

    val _search_result_episodes: MutableLiveData<List<SearchEpisode>> = MutableLiveData()
    val _search_result_podcasts: MutableLiveData<List<Podcast>> = MutableLiveData()

    val _spinnerSearch: MutableLiveData<Boolean> = MutableLiveData()

    val _toast: MutableLiveData<Event<String>> = MutableLiveData()

    fun loadTopSearches() {
        // Runs in its own scope, so it is not cancelled together with modelJob
        CoroutineScope(Job() + Dispatchers.Main).launch {
            // Only an Ok result updates topSearches; any other result leaves its previous value in
            // place.
            sharedPreferencesObserver.getSelectedCountry()?.let { c ->
                when(val topSearchResult = mainRepository.getTopSearches(c.countryCode)) {
                    is GenericViewResult.Ok -> {
                        topSearches.value = topSearchResult.value.topSearches
                    }
                }
            }
        }
    }

    fun setQuery(value: String) {
        sharedPreferencesObserver.getSelectedCountry()?.let { country ->

            val newQuery = value.lowercase(Locale.getDefault()).trim()
            if (newQuery.isNotBlank()) {
                uiScope.launch {
                    // The spinner is raised before the request and lowered after either branch.
                    // The retry flag is cleared so an earlier failure's retry state is hidden
                    // during the new search.
                    _spinnerSearch.value = true
                    _retrySearch.value = false
                    when(val searchResult = mainRepository.search(newQuery, country)) {
                        is GenericViewResult.Ok -> {
                            // Both lists are replaced together on success; on error the previous
                            // results stay.
                            searchResult.value.let {
                                _search_result_episodes.value = it.episodes
                                _search_result_podcasts.value = it.podcasts
                            }
                        }
                        is GenericViewResult.Error -> {
                            _retrySearch.value = true
                            // If the exception has no message, the toast falls back to the literal
                            // "Error".
                            searchResult.exception.message?.let {
                                _toast.value = Event(it)
                            } ?: kotlin.run {
                                _toast.value = Event("Error")
                            }
                        }
                    }
                    _spinnerSearch.value = false
                }
            }

        }
    }


    override fun onCleared() {
        super.onCleared()
        // Stops any search still running so it cannot write to LiveData after the ViewModel is
        // cleared.
        modelJob.cancel()
    }
}
