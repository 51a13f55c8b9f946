/*
 * Loads the country list from MainRepository and exposes it through LiveData, together with a
 * loading flag. Each loadCountries call launches a main-dispatcher coroutine that resets the
 * state, gets the repository result and publishes it. onCleared cancels all of these coroutines
 * through the shared Job.
 */
package com.garlano.mytuner_podcasts_android.ui.country_dialog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("WildcardImport", "EmptyClassBlock")
class CountryDialogViewModel(
        context: Application,
        private val mainRepository: MainRepository
) : AndroidViewModel(context) {

    private val syncRequestCountryJob = Job()
    /**
     * Dispatchers.Main lets the coroutine assign LiveData.value directly, which must happen on the
     * main thread.
     */
    private val syncRequestCountryDataScope = CoroutineScope(
            syncRequestCountryJob + Dispatchers.Main)

    private val _countryList = MutableLiveData<List<Country>>()
    val countryList: LiveData<List<Country>> get() = _countryList

    // True while the countries are being loaded
    private val _spinnerCountryList = MutableLiveData<Boolean>()
    val spinnerCountryList: LiveData<Boolean> get() = _spinnerCountryList

    // True when loading the countries failed
    private val _retryCountryList = MutableLiveData<Boolean>()

    fun loadCountries() = syncRequestCountryDataScope.launch {
        _spinnerCountryList.value = true
        _retryCountryList.value = false
        // Clearing the list first means observers see null rather than a stale list while the
        // spinner is shown.
        _countryList.value = null
        val result = mainRepository.getCountries()
        // An Ok result publishes its list and an Error raises the retry flag; any other result
        // leaves the list null with no retry flag.
        if (result is GenericViewResult.Ok) {
            _countryList.value = result.value
        } else if (result is GenericViewResult.Error) {
            _retryCountryList.value = true
        }
        _spinnerCountryList.value = false
    }

    override fun onCleared() {
        super.onCleared()
        syncRequestCountryJob.cancel()
    }


}
