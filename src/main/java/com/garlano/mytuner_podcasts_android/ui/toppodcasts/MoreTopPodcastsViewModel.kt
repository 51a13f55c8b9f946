/*
 * Fetches top podcasts for the repository's current country and exposes them through
 * topPodcastsList. Each loadTopPodcasts call starts a coroutine in a main-thread scope bound to
 * one Job, which onCleared cancels. Both error results and exceptions leave observers with an
 * empty list.
 */
package com.garlano.mytuner_podcasts_android.ui.toppodcasts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

class MoreTopPodcastsViewModel(context: Application, private val mainRepository: MainRepository) : AndroidViewModel(context) {

    /**
     * Holds either the fetched podcasts or, after a failure, an empty list, so observers cannot
     * tell a failure from a country with no results.
     */
    var topPodcastsList: MutableLiveData<List<Podcast>> = MutableLiveData()

    private val syncRequestTopsJob = Job()
    private val syncRequestTopsDataScope = CoroutineScope(syncRequestTopsJob + Dispatchers.Main)

    override fun onCleared() {
        super.onCleared()
        // A request still running is cancelled with the ViewModel.
        syncRequestTopsJob.cancel()
    }

    fun loadTopPodcasts() {
        syncRequestTopsDataScope.launch {
            // If the repository has no country value, nothing is requested and the list keeps its
            // previous value.
            val currentCountry = mainRepository.getCountry().value ?: return@launch
            try {
                val countryCode = currentCountry.countryCode.uppercase(Locale.getDefault())
                when (val res = mainRepository.getTopPodcasts(countryCode)) {
                    is GenericViewResult.Ok -> {
                        topPodcastsList.value = res.value.podcasts
                    }
                    is GenericViewResult.Error -> {
                        topPodcastsList.value = ArrayList()
                    }
                }
            } catch (error: Throwable) {
                topPodcastsList.value = ArrayList()
            }
        }
    }
}
