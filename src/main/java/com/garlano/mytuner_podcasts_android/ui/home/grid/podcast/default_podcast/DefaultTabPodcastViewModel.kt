/*
 * Holds one tab's podcast list and loads it from the repository on main-thread coroutines. Each
 * result replaces the LiveData value: Ok stores the list and Error stores null, which the fragment
 * treats as a reset. Clearing the view model cancels any loads still running.
 */
package com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.default_podcast

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DefaultTabPodcastViewModel(
    context: Application,
    private val mainRepository: MainRepository
) : AndroidViewModel(context) {

    /**
     * Read-only view of the mutable backing field below.
     */
    val countryPodcastsTabs: LiveData<List<MinifiedPodcastPOJO>>
        get() = _countryPodcastsTabs

    private val _countryPodcastsTabs: MutableLiveData<List<MinifiedPodcastPOJO>> = MutableLiveData()
    private val modelJob = Job()
    /**
     * The Main dispatcher lets results be assigned directly to value, and modelJob ties every
     * launch to one cancellable parent.
     */
    private val uiScope = CoroutineScope(modelJob + Dispatchers.Main)

    /**
     * Each call launches its own coroutine and earlier loads are not cancelled, so when calls
     * overlap, the last one to finish sets the value.
     */
    fun loadTabPodcasts(tab_key: String) {
        uiScope.launch {
            when (val result = mainRepository.loadHomeTabPodcasts(tab_key)) {
                is GenericViewResult.Ok -> _countryPodcastsTabs.value = result.value
                is GenericViewResult.Error -> _countryPodcastsTabs.value = null
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the parent job stops pending loads from writing to the LiveData after
        // clearing.
        modelJob.cancel()
    }
}
