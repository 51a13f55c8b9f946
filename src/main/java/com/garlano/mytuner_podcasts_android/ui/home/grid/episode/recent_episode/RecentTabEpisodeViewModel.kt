/*
 * Builds the recent tab's episode list from the episodes DownloadRepository reports as downloaded,
 * and publishes it through the episodes LiveData. The LiveData has no value until the first
 * loadEpisodes call finishes.
 */
package com.garlano.mytuner_podcasts_android.ui.home.grid.episode.recent_episode

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecentTabEpisodeViewModel(context: Application, private val mainRepository: MainRepository) : AndroidViewModel(context) {
    val episodes = MutableLiveData<List<MinifiedEpisodePOJO>>()

    fun loadEpisodes(){
        // Assigns value directly on the main thread, and each call replaces the whole list.
        CoroutineScope(Dispatchers.Main).launch {
            episodes.value = DownloadRepository.getInstance(mainRepository.app).getDownloadedEpisodes().map {
                // Each downloaded episode becomes one entry. The small podcast image URL fills the
                // first two arguments, and the last argument is true for every entry.
                MinifiedEpisodePOJO(it.image_url_small_podcast, it.image_url_small_podcast, it.id_podcast, it.id_episode, it.title_episode, true)
            }
        }
    }
}
