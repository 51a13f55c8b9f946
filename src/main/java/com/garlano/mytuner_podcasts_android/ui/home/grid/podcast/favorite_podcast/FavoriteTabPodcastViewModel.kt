/*
 * Holds the favorites list for FavoriteTabFragment and refreshes it when asked. loadTabPodcasts
 * launches a coroutine on the main dispatcher that stores the FavoritesManager result in
 * favoritePodcasts. onCleared cancels modelJob, which ends any load still running.
 */
package com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.favorite_podcast

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FavoriteTabPodcastViewModel(
        val context: Application,
        mainRepository: MainRepository
) : AndroidViewModel(context) {

    var favoritePodcasts: MutableLiveData<List<MinifiedPodcastPOJO>> = MutableLiveData()

    /**
     * Parent of every coroutine started through uiScope, so cancelling it cancels them all.
     */
    private val modelJob = Job()
    private val uiScope = CoroutineScope(modelJob + Dispatchers.Main)

    override fun onCleared() {
        super.onCleared()
        modelJob.cancel()
    }

    fun loadTabPodcasts() {
        uiScope.launch {
            // This runs on Main, so value can be set directly. Each load replaces the whole list.
            favoritePodcasts.value =
                    FavoritesManager.getInstance(context).getFavoritesObjects()
        }
    }
}
