/*
 * Loads the episodes for one home tab through MainRepository and publishes them as LiveData. Each
 * loadTabEpisodes call starts a coroutine in uiScope on the main thread. A successful result
 * replaces the list, and an error publishes null. onCleared cancels modelJob, which stops any load
 * still running.
 */
package com.garlano.mytuner_podcasts_android.ui.home.grid.episode.default_episode

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DefaultTabEpisodeViewModel internal constructor(
    context: Application,
    private val mainRepository: MainRepository
) : AndroidViewModel(context) {

    private val _countryEpisodesTabs = MutableLiveData<List<MinifiedEpisodePOJO>>()
    private val modelJob = Job()
    /**
     * Dispatchers.Main lets the coroutine assign LiveData.value directly, which LiveData only
     * allows on the main thread.
     */
    private val uiScope = CoroutineScope(modelJob + Dispatchers.Main)

    val countryEpisodesTabs: LiveData<List<MinifiedEpisodePOJO>>
        get() = _countryEpisodesTabs

    fun loadTabEpisodes(tab_key: String) {
        // Calls are not deduplicated: each starts its own coroutine, so overlapping loads publish
        // as they complete and the last to finish wins.
        uiScope.launch {
            when(val result = mainRepository.loadHomeTabEpisodes(tab_key)) {
                is GenericViewResult.Ok -> {
                    _countryEpisodesTabs.value = result.value
                }
                is GenericViewResult.Error -> {
                    // A failure publishes null, not an empty list, so observers must handle null
                    // separately from a tab with no episodes.
                    _countryEpisodesTabs.value = null
                }
            }
        }
    }

    /**
     * Called when the ViewModel is no longer used and will be destroyed.
     *
     *
     * At this point, if this ViewModel is using an [AndroidViewModel] for the
     * [application context][AndroidViewModel.getApplication],
     * that `Application` should not be cleared.
     *
     */
    override fun onCleared() {
        super.onCleared()
        // Cancelling the parent job cancels every coroutine launched in uiScope, so no result is
        // posted after the ViewModel is cleared.
        modelJob.cancel()
    }
}
