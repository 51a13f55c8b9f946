/*
 * Exposes the downloaded episodes to the UI through a LiveData and lets callers start a download
 * sync. Both operations go through the DownloadRepository singleton, which is obtained from the
 * application held by mainRepository.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list.downloaded

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DownloadedPodcastEpisodeViewModel(context: Application, private val mainRepository: MainRepository) : AndroidViewModel(context) {
    val downloadedEpisodes = MutableLiveData<List<BasicVerticalEpisodePOJO>>()
    fun loadDownloadedEpisodes() {
        // This runs on Dispatchers.Main, so assigning value rather than postValue is allowed here;
        // observers get the list once getDownloadedEpisodes returns.
        CoroutineScope(Job().plus(Dispatchers.Main)).launch { downloadedEpisodes.value = DownloadRepository.getInstance(mainRepository.app).getDownloadedEpisodes() }
    }

    fun syncDownloads() {
        val downloadRepository = DownloadRepository.getInstance(mainRepository.app)
        downloadRepository.sync()
    }

    var inProgressDownloads: MutableList<Long> = ArrayList()
}
