package com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces

/**
 * Volume and speed are writable, while the voice boost flag is read-only here; the forward and
 * rewind steps are the stored seconds as text.
 */
interface SharedPreferencesHelperPodcastPlayerService {
    fun getVolume(): Float
    fun setVolume(volume: Float)
    fun getVoiceBoost(): Boolean
    fun getTrackSpeed(): Float
    /**
     * The step comes back as nullable text, not a number, so callers must parse it and handle null
     * themselves.
     */
    fun getFastForward(): String?
    fun getRewind(): String?
    fun setTrackSpeed(speed: Float)
}
