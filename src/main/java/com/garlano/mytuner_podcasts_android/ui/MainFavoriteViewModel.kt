/*
 * Toggles a podcast's favourite state and reports the result through LiveData.
 * addOrRemoveFavorites launches on uiScope, asks FavoritesManager whether the podcast is a
 * favourite, then removes or adds it. It then posts a RefreshFavoritePOJO carrying the new state
 * to refreshViewFavorites for observers. uiScope hangs off modelJob, which onCleared cancels, so
 * coroutines still running when the ViewModel is cleared are cancelled.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.GenericVerticalListPodcastPOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.RefreshFavoritePOJO
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import com.garlano.mytuner_podcasts_android.util.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainFavoriteViewModel(context: Application, mainRepository: MainRepository) :
    AndroidViewModel(context) {

    /**
     * Parent job of every coroutine launched on uiScope, so one cancel stops them all.
     */
    private val modelJob = Job()
    /**
     * No dispatcher is given, so launched work runs on Dispatchers.Default rather than the main
     * thread.
     */
    private val uiScope = CoroutineScope(modelJob)

    private val _refreshViewFavorites = MutableLiveData<Event<RefreshFavoritePOJO>>()
    val refreshViewFavorites: LiveData<Event<RefreshFavoritePOJO>> get() = _refreshViewFavorites
    private val _toast = MutableLiveData<Event<String>>()
    val toast: LiveData<Event<String>> get() = _toast

    override fun onCleared() {
        super.onCleared()
        modelJob.cancel()
    }

    /**
     * source matters only when adding: the onboarding value logs an extra event first, while null
     * or any other value adds silently.
     */
    fun addOrRemoveFavorites(podcast: GenericVerticalListPodcastPOJO, source: String? = null) {
        // This body runs off the main thread, which is why the result is posted with postValue
        // rather than set directly.
        uiScope.launch {
            val timestamp = NetworkUtils.currentTimeSeconds()
            val favoritesManager = FavoritesManager.getInstance(getApplication())
            // The favourites list changes only once the server answers, so the new state is the toggled one.
            val wasFavorite = favoritesManager.isFavorite(podcast.id)
            // A favourite is removed and anything else is added, so each call flips the state.
            if (favoritesManager.isFavorite(podcast.id)) {
                favoritesManager.removeFavorite(podcast.id)
            } else {
                if (source != null && source == "SOURCE_ONBOARDING") {
                    // Onboarding logging
                    MainRepository.getInstance(getApplication()).logEvent("ONBOARDING_SUBSCRIBE", null)
                }
                favoritesManager.addFavorite(podcast.id)
            }
            // The screens on show redraw the podcast's subscribe state.
            _refreshViewFavorites.postValue(Event(RefreshFavoritePOJO(podcast.id, true, !wasFavorite)))
        }
    }
}
