/*
 * Gives the episode options dialog a coroutine scope tied to viewModelJob, plus a LiveData holder;
 * onCleared cancels the job, which stops any coroutines launched in that scope.
 */
package com.garlano.mytuner_podcasts_android.ui.episode_options_dialog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class ExtraOptionsDialogViewModel (context: Application, mainRepository: MainRepository) : AndroidViewModel(context) {

    private val viewModelJob = Job()
    /**
     * Coroutines launched here run on the main thread and are children of viewModelJob.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)
    private val _podcastDetailEpisodeExtraOptionDialogLiveData = MutableLiveData<Any>()

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }
}
