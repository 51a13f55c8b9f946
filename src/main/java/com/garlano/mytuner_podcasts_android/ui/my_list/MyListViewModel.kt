/*
 * Supplies the counts and the in-progress list for the my-list screen through LiveData fields;
 * each get method fills its field instead of returning a value. Repository reads run in a
 * coroutine on Dispatchers.Default, while the FavoritesManager counts are computed on the calling
 * thread. Every method uses postValue, so any thread may call them.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MyListViewModel(context: Application, private val mainRepository: MainRepository) :
    AndroidViewModel(context) {
    var downloadedNumber = MutableLiveData<Int>()
    var newEpisodesNumber = MutableLiveData<Int>()
    var subscribedPodcastsNumber = MutableLiveData<Int>()

    /**
     * Each call starts a new scope with its own Job, so two quick calls run two reads, and the one
     * that posts last wins.
     */
    fun getDownloadedCount() {
        CoroutineScope(Dispatchers.Default + Job()).launch {
            downloadedNumber.postValue(mainRepository.getDownlaodedEpisodesCount())
        }
    }

    fun getNewEpisodesCount() {
        // A null newEpisodes list is posted as 0, so observers always get a number.
        newEpisodesNumber.postValue(
            FavoritesManager.getInstance(getApplication<Application>()).newEpisodes?.size ?: 0
        )
    }

    fun getSubscribedCount() {
        subscribedPodcastsNumber.postValue(
            FavoritesManager.getInstance(getApplication<Application>()).favorites.size
        )

    }

    /**
     * Has no value until the coroutine started by getInProgressEpisodes posts one.
     */
    val inProgressEpisodes = MutableLiveData<List<EpisodeInProgressPOJO>>()

    fun getInProgressEpisodes() {
        CoroutineScope(Dispatchers.Default + Job()).launch {
            inProgressEpisodes.postValue(mainRepository.get10InProgressEpisodes())
        }
    }
}
