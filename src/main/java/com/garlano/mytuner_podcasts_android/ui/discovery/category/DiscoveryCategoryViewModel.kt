/*
 * Loads the genre list for the country saved in preferences and publishes it through genresList.
 * Each request runs as a coroutine on the main dispatcher under one Job, so the result is set
 * directly on the LiveData. onCleared cancels that Job, which stops any request still running.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.category

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperViewObserver
import com.garlano.mytuner_podcasts_android.api.model.Genre
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.exception.ResponseException
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DiscoveryCategoryViewModel internal constructor(
    context: Application,
    private val mainRepository: MainRepository,
    private val sharedPreferencesObserver: SharedPreferencesHelperViewObserver
) : AndroidViewModel(context) {
    val genresList: MutableLiveData<List<Genre>> = MutableLiveData()
    private val syncGenreTopCountriesJob: Job = Job()
    private val syncGenreTopCountriesScope: CoroutineScope =
        CoroutineScope(syncGenreTopCountriesJob + Dispatchers.Main)
    //region Async Requests
    /**
     * Launch a request for getting the Genres
     */
    fun requestCategoryTopCountryGenres() {
        syncGenreTopCountriesScope.launch {
            try {
                // Without a saved country code the coroutine ends here, and genresList keeps
                // whatever value it held before.
                val country = sharedPreferencesObserver.getSelectedCountry()?.countryCode ?: return@launch
                val result = mainRepository.requestCountryGenres(country)
                when (result) {
                    is GenericViewResult.Error -> {
                        // An error result publishes an empty list instead of keeping the old
                        // value, so observers are still notified.
                        genresList.value = ArrayList()
                    }
                    is GenericViewResult.Ok -> {
                        genresList.value = result.value
                    }
                }

            } catch (e: ResponseException) {
                // Any other throwable is caught by the next clause and leaves genresList
                // unchanged.
                genresList.value = ArrayList()
            } catch (e: Throwable) {
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the shared Job cancels every coroutine launched from
        // syncGenreTopCountriesScope, so pending requests end with the ViewModel.
        syncGenreTopCountriesJob.cancel()
    }
}
