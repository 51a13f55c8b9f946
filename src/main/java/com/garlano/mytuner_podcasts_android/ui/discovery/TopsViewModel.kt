/*
 * Fetches the top podcasts and top episodes for the country saved in shared preferences. It maps
 * the repository results to minified entities and publishes at most nine of each through LiveData.
 * Both load methods launch on one main-dispatcher scope tied to a single Job, so onCleared stops
 * every running request. A cancellation is rethrown, and any other failure shows a toast and is
 * logged. loadTopPodcasts refreshes only the podcast list, while loadTops refreshes both lists.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery

import android.app.Application
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperViewObserver
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.PodcastEntityMapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TopsViewModel(
    context: Application,
    private val mainRepository: MainRepository,
    private val sharedPreferencesObserver: SharedPreferencesHelperViewObserver
) : AndroidViewModel(context) {
    /**
     * Parent of every coroutine launched by the two load methods, so one cancel in onCleared
     * reaches all of them.
     */
    private val syncRequestTopsJob = Job()
    /**
     * Running on Dispatchers.Main lets the coroutines assign LiveData.value directly rather than
     * posting it.
     */
    private val syncRequestTopsDataScope: CoroutineScope = CoroutineScope(syncRequestTopsJob + Dispatchers.Main)
    /**
     * Observed by the UI; it holds no value until the first Ok result arrives.
     */
    var topEpisodesList: MutableLiveData<List<MinifiedEpisodePOJO>> = MutableLiveData()
    var topPodcastsList: MutableLiveData<List<MinifiedPodcastPOJO>> = MutableLiveData()

    override fun onCleared() {
        super.onCleared()
        // A request still running is cancelled with the ViewModel.
        syncRequestTopsJob.cancel()
    }

    fun loadTopPodcasts(){
        syncRequestTopsDataScope.launch {
            // Without a selected country nothing is requested and both lists keep whatever they
            // held.
            val country = sharedPreferencesObserver.getSelectedCountry() ?: return@launch
            try {
                // Only an Ok result updates the list; any other GenericViewResult case leaves it
                // untouched. take(9) keeps the first nine items of a 12-item result and all of a
                // 5-item one.
                when (val topPodcastsResult =
                    mainRepository.getTopPodcasts(country.countryCode.uppercase())) {
                    is GenericViewResult.Ok -> topPodcastsList.value =
                        PodcastEntityMapper.toPodcastEntities(topPodcastsResult.value).take(9)
                }
            } catch (error: Throwable) {
                // A cancelled request (the ViewModel cleared) is no network error.
                if (error is CancellationException) throw error
                // The application context is used because the view model holds no activity.
                val toast = Toast.makeText(MyTunerPodcastApp.getInstance().applicationContext, "Network error!", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.BOTTOM, 0, 100)
                toast.show()
                error.printStackTrace()
                Log.e("TOPS", Unit.toString())
            }
        }
    }

    fun loadTops() {
        syncRequestTopsDataScope.launch {
            val country = sharedPreferencesObserver.getSelectedCountry() ?: return@launch
            try {
                // The two requests run one after the other, and both finish before either list is
                // assigned. If getTopEpisodes throws, the podcast list is not updated either.
                val topPodcastsResult =
                    mainRepository.getTopPodcasts(country.countryCode.uppercase())
                val topEpisodesResult =
                    mainRepository.getTopEpisodes(country.countryCode.uppercase())
                when (topPodcastsResult) {
                    is GenericViewResult.Ok -> {
                        // The full mapped list is assigned first and then replaced by the trimmed
                        // one, so for 12 podcasts the value goes from 12 items to 9.
                        topPodcastsList.value = PodcastEntityMapper.toPodcastEntities(topPodcastsResult.value)
                        val podcasts = PodcastEntityMapper.toPodcastEntities(topPodcastsResult.value)
                        // Longer lists are cut to the first nine (indices 0 to 8).
                        if(podcasts.size>9){
                            topPodcastsList.value = podcasts.subList(0, 9)
                        }else topPodcastsList.value = podcasts
                    }
                }
                when (topEpisodesResult) {
                    is GenericViewResult.Ok -> {
                            // Episodes follow the same pattern as podcasts, with the full list
                            // first and then at most nine items.
                            topEpisodesList.value =
                                PodcastEntityMapper.toEpisodeEntities(topEpisodesResult.value)
                            val episodes = PodcastEntityMapper.toEpisodeEntities(topEpisodesResult.value)
                            if(episodes.size>9) topEpisodesList.value =
                                episodes.subList(0, 9)
                        else topEpisodesList.value=episodes
                        }
                    }
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                // Any other Throwable from either request or from the mapping ends up here.
                val toast = Toast.makeText(MyTunerPodcastApp.getInstance().applicationContext, "Network error!", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.BOTTOM, 0, 100)
                toast.show()
                error.printStackTrace()
                Log.e("TOPS", Unit.toString())
            }
        }
    }
}
