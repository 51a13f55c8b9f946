package com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces

import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.util.live_data_ext.SharedPreferenceLiveData

/**
 * Exposes persisted player values as SharedPreferenceLiveData so listeners can react to changes;
 * the last played ids are plain getters and setters.
 */
interface SharedPreferencesHelperViewObserver {
    fun subscribeSelectedCountryLiveData(): SharedPreferenceLiveData<Country?>
    /**
     * Forward and backward steps are text here too, matching getFastForward and getRewind in the
     * player service interface.
     */
    fun subscribePlayerForwardSettingLiveData(): SharedPreferenceLiveData<String?>
    fun subscribePlayerBackwardSettingLiveData(): SharedPreferenceLiveData<String?>

    /**
     * Volume and speed are separate observables so each can be tracked on its own.
     */
    fun subscribePlayerVolumeSettingLiveData(): SharedPreferenceLiveData<Float?>
    fun subscribePlayerSpeedSettingLiveData(): SharedPreferenceLiveData<Float?>

    /**
     * Nullable because no country may have been stored yet.
     */
    fun getSelectedCountry(): Country?
    fun getLastPlayedEpisodePodcastId(): Long

    /**
     * The ids are read and written as Long.
     */
    fun getLastPlayedEpisodeId(): Long
    /**
     * The episode id and its podcast id are written by separate calls, so both must be set to keep
     * the pair consistent.
     */
    fun setLastPlayedEpisodeId(episodeId: Long)
    fun setLastPlayedEpisodePodcastId(podcastId: Long)
}
