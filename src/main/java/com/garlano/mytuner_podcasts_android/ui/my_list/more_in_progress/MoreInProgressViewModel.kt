/*
 * Loads the in-progress episodes from MainRepository and publishes them in a LiveData that the UI
 * observes; each loadInProgressEpisodes call starts a new main-thread coroutine and replaces the
 * previous list.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list.more_in_progress

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MoreInProgressViewModel(context: Application, private val mainRepository: MainRepository) : AndroidViewModel(context) {
    var inProgressEpisodes: MutableLiveData<List<EpisodeInProgressPOJO>> = MutableLiveData<List<EpisodeInProgressPOJO>>()
    fun loadInProgressEpisodes() {
        // The main dispatcher is what allows value to be assigned directly instead of through
        // postValue.
        CoroutineScope(Dispatchers.Main + Job()).launch { inProgressEpisodes.value = mainRepository.getInProgressEpisodes() }
    }
}
