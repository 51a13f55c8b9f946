/*
 * Drives the splash screen's device registration: registerDevice runs the repository call in a
 * main-thread coroutine and reports progress, outcome, retry availability and error text through
 * four LiveData streams that the screen observes. The private MutableLiveData sources are written
 * only here and exposed read-only. The coroutine scope hangs off job, so clearing the view model
 * cancels any registration still in flight.
 */
package com.garlano.mytuner_podcasts_android.ui.splash

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.event.ConsumableEvent
import com.garlano.mytuner_podcasts_android.util.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashViewModel(context: Application, private val mainRepository: MainRepository) : AndroidViewModel(context) {
    // Internal spinner shown while the device is being registered
    private val spinnerSource = MutableLiveData<Boolean>()
    private val retrySource = MutableLiveData<Boolean>()
    private val registerStateSource = MutableLiveData<Event<Boolean>>()

    // Internal snackbar that shows error messages
    private val snackbarSource = MutableLiveData<String>()

    val retry: LiveData<Boolean> = retrySource
    val registerState: LiveData<Event<Boolean>>
        get() = registerStateSource
    val spinner: LiveData<Boolean>
        get() = spinnerSource
    /**
     * Each string set on snackbarSource is wrapped in a new ConsumableEvent by
     * ConsumableValueMapper before it reaches observers.
     */
    val snackbar: LiveData<ConsumableEvent<String>> = Transformations.map(snackbarSource, ConsumableValueMapper)

    private val job = Job()
    private val scope = CoroutineScope(job + Dispatchers.Main)

    fun registerDevice() {
        scope.launch {
            // The spinner goes on and the retry control off before the repository call, and the
            // final step turns the spinner off after either outcome.
            spinnerSource.value = true
            retrySource.value = false
            when (val result = mainRepository.registerDevice()) {
                is GenericViewResult.Ok<*> -> {
                    registerStateSource.value = Event(true)
                }
                is GenericViewResult.Error<*> -> {
                    registerStateSource.value = Event(false)
                    // The message shown is whatever the Error result's toString returns, and retry
                    // is offered again.
                    snackbarSource.value = result.toString()
                    retrySource.value = true
                }
            }
            spinnerSource.value = false
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the parent job stops any registerDevice coroutine still running, so it cannot
        // write to the LiveData after the view model is gone.
        job.cancel()
    }

    private object ConsumableValueMapper : Function<String, ConsumableEvent<String>> {
        override fun apply(input: String) = ConsumableEvent(input)
    }
}
