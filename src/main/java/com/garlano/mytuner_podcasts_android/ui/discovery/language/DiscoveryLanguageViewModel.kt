/*
 * Loads the list of languages from MainRepository and publishes it through the languagesList
 * LiveData for observers. requestLanguages launches a coroutine on the main dispatcher inside a
 * scope owned by this ViewModel, and onCleared cancels that scope so pending loads stop once the
 * ViewModel is discarded. A load publishes the returned languages, or an empty list on an Error
 * result or any thrown failure.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.language

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.Language
import com.garlano.mytuner_podcasts_android.api.model.LanguagesResponse
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.exception.ApiException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DiscoveryLanguageViewModel(
    context: Application,
    private val mainRepository: MainRepository
) : AndroidViewModel(context) {

    /**
     * Parent of every coroutine launched by requestLanguages, so one cancel in onCleared stops
     * them all.
     */
    private val syncLanguageJob: Job = SupervisorJob()
    /**
     * The main dispatcher lets the coroutine assign LiveData.value directly, which must happen on
     * the main thread.
     */
    private val syncLanguageScope = CoroutineScope(syncLanguageJob + Dispatchers.Main)

    /**
     * An empty list stands for both a failed load and a genuinely empty response, so observers
     * cannot tell them apart.
     */
    var languagesList: MutableLiveData<List<Language>> = MutableLiveData()

    override fun onCleared() {
        super.onCleared()
        syncLanguageJob.cancel()
    }

    /**
     * Each call starts an independent load; overlapping calls can finish in any order, and the
     * last to finish sets the list.
     */
    fun requestLanguages() {
        syncLanguageScope.launch {
            try {
                when (val result: GenericViewResult<LanguagesResponse> = mainRepository.getLanguages()) {
                    is GenericViewResult.Ok -> {
                        languagesList.value = result.value.languages
                    }
                    is GenericViewResult.Error -> {
                        languagesList.value = ArrayList()
                    }
                }
            } catch (e: ApiException) {
                languagesList.value = ArrayList()
            } catch (t: Throwable) {
                // Any other failure also publishes an empty list.
                Log.d(">>error", "error2")
                languagesList.value = ArrayList()
            }
        }
    }
}
