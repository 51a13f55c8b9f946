/*
 * Sends the user's onboarding choices (an optional country and the selected genre ids) to the
 * repository's podcast-favourite sync, and reports the outcome through LiveData: a loading flag, a
 * snackbar message and a one-shot navigation event. Each submission runs in a coroutine tied to
 * one Job on the main dispatcher, and onCleared cancels that Job so any pending submission stops
 * with the ViewModel.
 */
package com.garlano.mytuner_podcasts_android.ui.onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.event.ConsumableEvent
import com.garlano.mytuner_podcasts_android.util.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OnBoardingSubmitDataViewModel(application: Application, private val mainRepository: MainRepository) : AndroidViewModel(application) {

    private val requestSubmitObBoardingDataJob = Job()
    /**
     * Because this scope runs on Dispatchers.Main, the coroutine can assign LiveData values
     * directly instead of posting them.
     */
    private val uiScopeSubmintOnBoardingData = CoroutineScope(requestSubmitObBoardingDataJob + Dispatchers.Main)

    private val _spinnerLoading = MutableLiveData<Boolean>()
    val spinnerLoading: LiveData<Boolean> get() = _spinnerLoading

    private val _snackBar = MutableLiveData<String>()
    /**
     * Each new message gets its own ConsumableEvent wrapper.
     */
    val snackBar = Transformations.map(_snackBar) { ConsumableEvent(it) }

    private val _navigateToMain = MutableLiveData<Event<Boolean>>()
    val navigateToMain: LiveData<Event<Boolean>> get() = _navigateToMain

    fun submitOnBordingData(country: Country?, genresSelected: List<Long>) {
        // The spinner goes on before the sync call and off after it, whatever the result; a result
        // that is neither Ok nor Error sends no navigation event and no snackbar.
        uiScopeSubmintOnBoardingData.launch {
            _spinnerLoading.value = true
            val result = mainRepository.syncPodcastFavorite(country, genresSelected)
            if (result is GenericViewResult.Ok)
                _navigateToMain.value = Event(true)
            else if (result is GenericViewResult.Error) {
                _navigateToMain.value = Event(false)
                // The snackbar text is the Error result's toString().
                _snackBar.value = result.toString()
            }
            _spinnerLoading.value = false
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels every coroutine started in the scope above.
        requestSubmitObBoardingDataJob.cancel()
    }
}
