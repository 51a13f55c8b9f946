/*
 * Supplies the new-episode list kept by FavoritesManager to observers through a LiveData.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list.new_episodes

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager

class NewEpisodePodcastsViewModel(context: Application, private val mainRepository: MainRepository) : AndroidViewModel(context) {
    val newEpisodes = MutableLiveData<List<PodcastEpisode>>()

    fun loadNewEpisodes() {
        // Sets the value synchronously on the calling thread, so callers must be on the main
        // thread, as the fragment is in onActivityCreated.
        newEpisodes.value = FavoritesManager.getInstance(mainRepository.app).newEpisodes
    }
}
