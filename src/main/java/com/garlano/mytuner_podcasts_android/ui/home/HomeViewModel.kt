/*
 * Loads the home screen tabs for the user's country and exposes them, along with spinner, retry
 * and toast state, as LiveData for a view to observe. loadHomeTabs takes the country saved in
 * preferences, or asks the repository for one only when that is null, and does nothing if both are
 * null. Its work runs in a scope tied to coroutineJob, and onCleared cancels that job.
 */
package com.garlano.mytuner_podcasts_android.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperViewObserver
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.HomeTab
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeViewModel(context: Application,
                    private val sharedPreferencesObserver: SharedPreferencesHelperViewObserver,
                    private val mainRepository: MainRepository) : AndroidViewModel(context) {

    private val coroutineJob = Job()
    /**
     * The main dispatcher lets the coroutine set LiveData values directly, since setting value
     * must happen on the main thread.
     */
    private val coroutineScope = CoroutineScope(coroutineJob + Dispatchers.Main)

    private val _countryHomeTabs = MutableLiveData<List<HomeTab>>()

    private val _retryCountryList = MutableLiveData<Boolean>()
    private val _spinnerCountryList = MutableLiveData<Boolean>()

    private val _toast = MutableLiveData<Event<String>>()

    val countryHomeTabs: LiveData<List<HomeTab>>
        get() = _countryHomeTabs
    val spinnerCountryList: LiveData<Boolean>
        get() = _spinnerCountryList
    val retryCountryList: LiveData<Boolean>
        get() = _retryCountryList
    val toast: LiveData<Event<String>>
        get() = _toast

    fun loadHomeTabs() {
        coroutineScope.launch {
            val currentCountry = sharedPreferencesObserver.getSelectedCountry() ?: mainRepository.fetchCountry()
            currentCountry?.let {
                // The spinner is shown and the retry option hidden before the fetch starts, so a
                // retry after an earlier failure clears the old retry state.
                _spinnerCountryList.value = true
                _retryCountryList.value = false

                when (val result = mainRepository.fetchHomeTabs(it)) {
                    is GenericViewResult.Ok -> _countryHomeTabs.value = result.value
                    is GenericViewResult.Error -> {
                        // A failed fetch leaves the previous tab list in place and only turns on
                        // retry, along with a toast.
                        _retryCountryList.value = true
                        if (result.exception.message != null) {
                            _toast.value = Event(result.exception.message!!)
                        } else {
                            // This falls back to the text "Error" when the exception carries no
                            // message.
                            _toast.value =  Event("Error")
                        }
                    }
                }

                // Runs after both outcomes, so the spinner is always hidden once a country was
                // found.
                _spinnerCountryList.value = false
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling stops an in-flight load from setting values after the model is cleared.
        coroutineJob.cancel()
    }
}
