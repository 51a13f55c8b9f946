package com.garlano.mytuner_podcasts_android.player

import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.util.observable.ObservableValue

/**
 * Exposes persisted player values as ObservableValue so listeners can react to changes; position
 * and duration are plain getters and setters.
 */
interface PlayerState {
    fun getPodcastPreference(): ObservableValue<Country>
    fun getUrlPreference(): ObservableValue<String>
    fun getTitlePreference(): ObservableValue<String>

    /**
     * Fade-in and fade-out volumes are separate observables so each fade can be tracked on its
     * own.
     */
    fun getFadeInVolume(): ObservableValue<Float>
    fun getFadeOutVolume(): ObservableValue<Float>

    /**
     * Nullable because no podcast may have been stored yet.
     */
    fun getPodcast(): Country?

    fun getPosition(): Long
    /**
     * Duration is read and written as a Long, in the same units as the position.
     */
    fun getDuration(): Long

    fun setPosition(position: Long)
    fun setDuration(duration: Long)
}
