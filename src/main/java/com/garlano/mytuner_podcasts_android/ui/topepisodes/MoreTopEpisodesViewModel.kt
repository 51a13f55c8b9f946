/*
 * Fetches top episodes for the repository's current country and publishes them through
 * topEpisodesList. loadTopEpisodes runs in a main-dispatcher scope owned by one Job, which
 * onCleared cancels. Error results and thrown exceptions both publish an empty list.
 */
package com.garlano.mytuner_podcasts_android.ui.topepisodes

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.SearchEpisode
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

class MoreTopEpisodesViewModel(context: Application, private val mainRepository: MainRepository) : AndroidViewModel(context) {

    var topEpisodesList: MutableLiveData<List<SearchEpisode>> = MutableLiveData()

    private val syncRequestTopsJob = Job()
    /**
     * The main dispatcher lets the coroutine assign LiveData.value directly, which is only allowed
     * on the main thread.
     */
    private val syncRequestTopsDataScope = CoroutineScope(syncRequestTopsJob + Dispatchers.Main)

    override fun onCleared() {
        super.onCleared()
        // A request still running is cancelled with the ViewModel.
        syncRequestTopsJob.cancel()
    }

    fun loadTopEpisodes() {
        syncRequestTopsDataScope.launch {
            // Without a country value the coroutine ends before touching topEpisodesList, so
            // observers keep whatever they last saw.
            val currentCountry = mainRepository.getCountry().value ?: return@launch
            try {
                // For example, a country code of "us" is sent as "US".
                val countryCode = currentCountry.countryCode.uppercase(Locale.getDefault())
                when (val res = mainRepository.getTopEpisodes(countryCode)) {
                    is GenericViewResult.Ok -> {
                        topEpisodesList.value = res.value.episodes
                    }
                    is GenericViewResult.Error -> {
                        topEpisodesList.value = ArrayList()
                    }
                }
            } catch (error: Throwable) {
                topEpisodesList.value = ArrayList()
            }
        }
    }
}
