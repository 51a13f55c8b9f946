/*
 * Runs an onboarding screen that loads a country list and, for a chosen country, its top podcasts
 * and genres from MainRepository. Each load is exposed as data, spinner and retry LiveData. Each
 * of the three request kinds runs in its own Job-backed scope on the main thread, so podcast and
 * genre loads can cancel earlier requests of their own kind without touching the others, and
 * onCleared cancels all three. changeCountry starts both per-country loads and records the
 * selection. Every failure sends the Error result's toString to the shared snackbar stream.
 */
package com.garlano.mytuner_podcasts_android.ui.onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperViewObserver
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.GenericVerticalListPodcastPOJO
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.api.model.Genre
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.event.ConsumableEvent
import com.garlano.mytuner_podcasts_android.util.event.Event
import com.garlano.mytuner_podcasts_android.util.event.FlaggedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class OnBoardingViewModel(
    application: Application,
    sharedPreferences: SharedPreferencesHelperViewObserver,
    private val mainRepository: MainRepository
) : AndroidViewModel(application) {

    /**
     * Current pager page. It is written only by setPagerPosition, which skips writes that would
     * repeat the current value.
     */
    private val _pageSelectedViewPager = MutableLiveData<Int>()
    private val _snackBar = MutableLiveData<String>()

    /**
     * Every snackbar text is wrapped in a new ConsumableEvent, so a message can be handled once
     * rather than again on each re-observation.
     */
    val snackBar = Transformations.map(_snackBar) {
        ConsumableEvent(it)
    }

    /**
     * Parent Job of every country-list coroutine. It is cancelled only in onCleared, and
     * requestCountries does not cancel earlier children before it launches a new one.
     */
    private val requestContriesJob = Job()
    /**
     * Dispatchers.Main lets the coroutines below call setValue, which LiveData requires to run on
     * the main thread.
     */
    private val uiScopeRequestContries = CoroutineScope(requestContriesJob + Dispatchers.Main)
    private val _countryList = MutableLiveData<List<Country>>()
    private val _spinnerCountryList = MutableLiveData<Boolean>()
    private val _retryCountryList = MutableLiveData<Boolean>()

    private val requestContryPodcastsJob = Job()
    private val uiScopeRequestContryPodcasts = CoroutineScope(requestContryPodcastsJob + Dispatchers.Main)
    /**
     * Holds the top-podcast list together with the refresh flag it was loaded with, so observers
     * receive both in one value.
     */
    private val _countryTopPodcastsList = MutableLiveData<FlaggedValue<List<GenericVerticalListPodcastPOJO>>>()
    private val _spinnerCountryTopPodcastList = MutableLiveData<Boolean>()
    private val _retryCountryTopPodcastList = MutableLiveData<Boolean>()

    private val requestContryGenresJob = Job()
    private val uiScopeRequestContryGenres = CoroutineScope(requestContryGenresJob + Dispatchers.Main)
    private val _countryGenresList = MutableLiveData<List<Genre>>()
    private val _spinnerCountryGenresList = MutableLiveData<Boolean>()
    private val _retryCountryGenresList = MutableLiveData<Boolean>()

    private val _countrySelected = MutableLiveData<Country>()
    private val _countryTopPodcastFragmentAnimation = MutableLiveData<Event<Boolean>>()

    fun requestCountries() {
        uiScopeRequestContries.launch {
            // Spinner on, retry off and list cleared before the suspending call, so the view shows
            // loading instead of a stale list or an old retry button.
            _spinnerCountryList.setValue(true)
            _retryCountryList.setValue(false)
            _countryList.setValue(null)
            val countriesResult =
                mainRepository.getCountries()

            when (countriesResult) {
                is GenericViewResult.Ok -> {
                    _countryList.setValue(countriesResult.value)
                }

                is GenericViewResult.Error -> {
                    // A failure sets no list, so countryList stays null from the reset above, and
                    // the retry flag lets the view offer to call requestCountries again.
                    _snackBar.setValue(countriesResult.toString())
                    _retryCountryList.setValue(true)
                }
            }

            // Runs after both result branches, so the spinner is switched off whether the load
            // succeeded or failed.
            _spinnerCountryList.setValue(false)
        }
    }

    fun setPagerPosition(position: Int) {
        // Compares with the current value, for example current 2 and position 2 means no write and
        // no re-notification. On the first call the value is null, so any position is stored.
        if (position != pageSelectedViewPager.value) {
            _pageSelectedViewPager.setValue(position)
        }
    }

    /**
     * Cancelling the three parent jobs stops their coroutines from writing to LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        requestContriesJob.cancel()
        requestContryPodcastsJob.cancel()
        requestContryGenresJob.cancel()
    }

    val countryGenresList: LiveData<List<Genre>>
        get() = _countryGenresList

    val countryList: LiveData<List<Country>>
        get() = _countryList

    val countrySelected: LiveData<Country>
        get() = _countrySelected

    val countryTopPodcastFragmentAnimation: LiveData<Event<Boolean>>
        get() = _countryTopPodcastFragmentAnimation

    val countryTopPodcastsList: LiveData<FlaggedValue<List<GenericVerticalListPodcastPOJO>>>
        get() = _countryTopPodcastsList

    val pageSelectedViewPager: LiveData<Int>
        get() = _pageSelectedViewPager

    val retryCountryGenresList: LiveData<Boolean>
        get() = _retryCountryGenresList

    val retryCountryList: LiveData<Boolean>
        get() = _retryCountryList

    val retryCountryTopPodcastList: LiveData<Boolean>
        get() = _retryCountryTopPodcastList

    val spinnerCountryGenresList: LiveData<Boolean>
        get() = _spinnerCountryGenresList

    val spinnerCountryList: LiveData<Boolean>
        get() = _spinnerCountryList

    val spinnerCountryTopPodcastList: LiveData<Boolean>
        get() = _spinnerCountryTopPodcastList

    fun loadCountryTopPodcasts(countryCode: String, refresh: Boolean) {
        // An earlier country's request still running is dropped, so its answer cannot land last.
        requestContryPodcastsJob.cancelChildren()
        // Launched in the podcast scope, so the cancelChildren call above affects only earlier
        // podcast requests.
        uiScopeRequestContryPodcasts.launch {
            // A refresh keeps the current list and shows neither spinner nor error
            if (!refresh) {
                _countryTopPodcastsList.setValue(null)
                _spinnerCountryTopPodcastList.setValue(true)
            }

            // Cleared on refresh too, so a refresh also hides any earlier retry button.
            _retryCountryTopPodcastList.setValue(false)
            val genericResource =
                mainRepository.requestCountryTopPodcasts(countryCode)

            when (genericResource) {
                is GenericViewResult.Ok -> {
                    // The refresh argument is passed along. For example, a refresh call delivers
                    // FlaggedValue(list, true), and a normal load delivers FlaggedValue(list,
                    // false).
                    _countryTopPodcastsList.setValue(
                        FlaggedValue(
                            genericResource.value,
                            refresh
                        )
                    )
                }

                is GenericViewResult.Error -> {
                    if (!refresh) {
                        _snackBar.setValue(genericResource.toString())
                        _retryCountryTopPodcastList.setValue(true)
                    }
                }
            }

            // Mirrors the guard at the top: only a non-refresh load turned the spinner on, so only
            // it turns it off.
            if (!refresh) {
                _spinnerCountryTopPodcastList.setValue(false)
            }
        }
    }

    fun loadCountryGenres(countryCode: String) {
        // Same cancel-then-launch pattern as the podcast load, but there is no refresh mode, so
        // every call clears the genres and shows the spinner.
        requestContryGenresJob.cancelChildren()
        uiScopeRequestContryGenres.launch {
            _countryGenresList.setValue(null)
            _spinnerCountryGenresList.setValue(true)
            _retryCountryGenresList.setValue(false)
            val genericResource =
                mainRepository.requestCountryGenres(countryCode)

            when (genericResource) {
                is GenericViewResult.Ok -> {
                    _countryGenresList.setValue(
                        genericResource.value
                    )
                }

                is GenericViewResult.Error -> {
                    // Failures go to the same snackbar stream as the other loads, and the retry
                    // flag is set for the genres list.
                    _snackBar.setValue(genericResource.toString())
                    _retryCountryGenresList.setValue(true)
                }
            }

            _spinnerCountryGenresList.setValue(false)
        }
    }

    fun changeCountry(country_selected: Country) {
        // Reload the lists only when a different country is chosen
        val currentCountryCode = countrySelected.value?.countryCode?.uppercase()
        if (currentCountryCode == null || country_selected.countryCode.uppercase() != currentCountryCode) {
            // Both loads receive the uppercased code taken from the argument, not from
            // countrySelected, which has not been updated yet.
            loadCountryTopPodcasts(country_selected.countryCode.uppercase(), false)
            loadCountryGenres(country_selected.countryCode.uppercase())
            // postValue schedules the update, so countrySelected still holds the old country when
            // this method returns.
            _countrySelected.postValue(country_selected)
        }
        // Emitted on every call, even when the same country is chosen again and nothing is
        // reloaded.
        _countryTopPodcastFragmentAnimation.setValue(Event(true))
    }
}
