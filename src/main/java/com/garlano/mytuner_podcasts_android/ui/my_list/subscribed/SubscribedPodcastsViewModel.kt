/*
 * Reads the favourites list from FavoritesManager and publishes it through subscribedPodcasts for
 * the screen to observe. The list changes only when loadSubscribedPodcasts runs.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list.subscribed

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

class SubscribedPodcastsViewModel(context: Application, mainRepository : MainRepository) : AndroidViewModel(context) {

    val subscribedPodcasts = MutableLiveData<List<MinifiedPodcastPOJO>>()

    fun loadSubscribedPodcasts() {
        // Each call builds a new scope on the main dispatcher, so assigning value, which must
        // happen on the main thread, is allowed here.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            subscribedPodcasts.value = FavoritesManager.getInstance(getApplication()).getFavoritesObjects()
        }
    }

}
