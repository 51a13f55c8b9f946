/*
 * Keeps settings-screen state: stores the chosen alarm episode in memory and in the repository's
 * preferences, and sends push-notification changes to the repository on a main-thread scope that
 * is cancelled in onCleared.
 */
package com.garlano.mytuner_podcasts_android.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SettingsFragmentViewModel(context: Application, private val mainRepository: MainRepository) : AndroidViewModel(context) {

    private val _curretAlarmEpisode = MutableLiveData<Long>()

    private val pushNotificationJob = Job()
    /**
     * Tied to pushNotificationJob, so cancelling that job stops any pending update.
     */
    private val uiScopepushNotification = CoroutineScope(pushNotificationJob + Dispatchers.Main)

    override fun onCleared() {
        super.onCleared()

        pushNotificationJob.cancel()
    }

    fun setAlarmEpisode(episode_id: Long, podcastId: Long) {
        // Sets the value only when the id differs; the preferences below are written either way.
        if (_curretAlarmEpisode.value == null || _curretAlarmEpisode.value != episode_id) {
            _curretAlarmEpisode.value = episode_id
        }
        mainRepository.preferencesHelper.setAlarmEpisode(episode_id)
        mainRepository.preferencesHelper.setAlarmPodcast(podcastId)
    }

    fun updatePushNotificationFlag(flag: Boolean) {
        uiScopepushNotification.launch {
            try {
                // Any error is swallowed, so the caller never learns whether the update succeeded.
                mainRepository.updateNotificationPermission(flag)
            } catch (exception: Throwable) {
                // Failures are ignored
            }
        }
    }
}
