package com.garlano.mytuner_podcasts_android.player

/**
 * Volume is writable, while the muted flag and playback speed are read-only here; speed changes go
 * through setPlaybackSpeed.
 */
interface VolumeControl {

    var volume: Float

    val isMuted: Boolean

    val playbackSpeed: Float

    fun getArtist(): String

    fun getTitle(): String

    fun setPlaybackSpeed(speed: Float)
}
