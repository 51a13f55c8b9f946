package com.garlano.mytuner_podcasts_android.player

/**
 * Loading and ready state are queried separately, so a caller may see neither true while a track
 * is being prepared.
 */
interface PlaybackControls {

    fun isLoading(): Boolean
    fun isReady(): Boolean

    fun setTrackId(trackId: String)
    fun setPlaying(playing: Boolean)
}
