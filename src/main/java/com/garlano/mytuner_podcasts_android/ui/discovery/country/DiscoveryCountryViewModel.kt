/*
 * Fetches the country list from the repository in a coroutine on the main thread and publishes it
 * through LiveData that the fragment observes. An Ok result publishes its payload, while an Error
 * result or any thrown exception publishes an empty list. Every coroutine runs under one job that
 * onCleared cancels, so a fetch ends with the view model.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.country

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.exception.NetworkException3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DiscoveryCountryViewModel(
        context: Application,
        private val mainRepository: MainRepository
) : AndroidViewModel(context) {

    /**
     * Parent of every coroutine launched in syncCountryScope; cancelling it in onCleared stops any
     * fetch still pending.
     */
    private val syncCountryJob = Job()
    /**
     * The main dispatcher lets the coroutine assign LiveData.value directly, which must happen on
     * the main thread.
     */
    private val syncCountryScope = CoroutineScope(syncCountryJob + Dispatchers.Main)

    override fun onCleared() {
        super.onCleared()
        syncCountryJob.cancel()
    }

    private val countriesList = MutableLiveData<List<Country>>()

    /**
     * Returns the mutable LiveData itself, so callers can set values as well as observe them.
     */
    fun getCountriesList(): MutableLiveData<List<Country>> {
        return countriesList
    }


    fun requestDiscoveryCountries() {

        syncCountryScope.launch {
            try {
                val request = mainRepository.getCountries()
                if (request is GenericViewResult.Ok) {
                    countriesList.value = request.value
                } else if (request is GenericViewResult.Error) {
                    countriesList.value = ArrayList()
                }
            } catch (exception: NetworkException3) {
                countriesList.value = ArrayList()
            } catch (throwable: Throwable) {
                // Any other failure also publishes an empty list
                countriesList.value = ArrayList()
            }
        }
    }
}
