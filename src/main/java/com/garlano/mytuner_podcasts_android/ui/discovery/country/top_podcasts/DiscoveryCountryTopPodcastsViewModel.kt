package com.garlano.mytuner_podcasts_android.ui.discovery.country.top_podcasts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.exception.IoException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DiscoveryCountryTopPodcastsViewModel (
    context: Application,
    private val mainRepository: MainRepository
) : AndroidViewModel(context) {

    /**
     * This is the job for all coroutines started by this ViewModel.
     *
     * Cancelling this job will cancel all coroutines started by this ViewModel.
     */
    private val syncCountryTopPodcastJob = Job()

    /**
     * This is the main scope for all coroutines launched by this ViewModel.
     *
     * Since we pass syncCountryTopPodcastJob, you can cancel all coroutines launched by syncCountryTopPodcastScope by calling syncCountryTopPodcastJob.cancel()
     */
    private val syncCountryTopPodcastScope = CoroutineScope(syncCountryTopPodcastJob + Dispatchers.Main)

    private val _country_code = MutableLiveData<String>().apply {}
    var podcastList = MutableLiveData<List<Podcast>>().apply {  }

    override fun onCleared() {
        super.onCleared()
        // Cancelling stops any request still running, so no result is written to podcastList after
        // the ViewModel is cleared.
        syncCountryTopPodcastJob.cancel()
    }

    /**
     * Each call starts a separate request and earlier ones are not cancelled, so the last to
     * finish sets the list.
     */
    fun requestContryPodcasts(country_code: String) {

        // The scope runs on Dispatchers.Main, so podcastList.value can be set directly from the
        // coroutine.
        syncCountryTopPodcastScope.launch {
            try {

                // An Ok result replaces the list; an Error result posts an empty list.
                when (val dashboardTopPodcast = mainRepository.getTopPodcasts(country_code)) {
                    is GenericViewResult.Ok -> {
                        podcastList.value = dashboardTopPodcast.value.podcasts
                    }
                    is GenericViewResult.Error -> podcastList.value = ArrayList()
                }

            } catch (networkError: IoException) {
                // A network IoException posts an empty list so observers still get a value, and so
                // does any other Throwable.
                podcastList.value = ArrayList()
            } catch (e: Throwable) {
                podcastList.value = ArrayList()
            }

        }
    }
}
