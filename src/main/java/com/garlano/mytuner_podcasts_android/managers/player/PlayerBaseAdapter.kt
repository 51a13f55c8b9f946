/*
 * Wraps a concrete player with Android audio-focus and headphone-unplug handling. play, pause and
 * stopAndRelease first do the focus and receiver bookkeeping, then hand off to the subclass hooks
 * onPlay, onPause and onStopAndRelease. An inner focus listener calls back into play, pause and
 * setVolume. The playOnAudioFocus flag it shares with pause decides whether focus is kept during a
 * transient loss and whether playback resumes when focus returns. The becoming-noisy receiver is
 * registered only from play, so unplugging headphones while playing pauses the player.
 */
package com.garlano.mytuner_podcasts_android.managers.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperPodcastPlayerService

/**
 * The PlayerBase class contains the basic operations like playing, pausing, handling Audiofocus and noisiness events.
 */
abstract class PlayerBaseAdapter(context: Context, protected val sharedPreferences: SharedPreferencesHelperPodcastPlayerService) {
    /**
     * Both registering and unregistering the noisy receiver go through this one context, which
     * unregistering requires.
     */
    private val applicationContext: Context
    private val audioManager: AudioManager
    /**
     * Set only when a transient focus loss pauses active playback. pause reads it to keep focus,
     * and a later gain reads it to resume. A gain or a permanent loss clears it.
     */
    private var playOnAudioFocus = false

    private val audioFocusHelper: AudioFocusHelper
    /**
     * Prevents double registration and prevents unregistering a receiver that is not registered,
     * which would throw IllegalArgumentException.
     */
    private var audioNoisyReceiverRegistered = false

    val episodeId: String?
        get() {
            // Null when no metadata is set or the metadata carries no media id.
            val metadata = currentEpisodeMetadata
            return metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        }

    abstract var currentEpisodeMetadata: MediaMetadataCompat?

    init {
        applicationContext = context.applicationContext
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioFocusHelper = AudioFocusHelper()
    }

    abstract fun setVolume(volume: Float, userCommand: Boolean = true)

    abstract var mPlayerUserVolume: Float

    abstract var mPlayerUserSpeed: Float

    abstract val playBackEnded: Boolean

    abstract val playbackBufferedPosition: Long

    abstract val playbackCurrentPosition: Long

    abstract fun seekTo(position: Long)

    abstract fun playFromMedia(metadata: MediaMetadataCompat, last_known_position_sec: Long)

    abstract val playbackDuration: Long

    abstract fun changePlaybackSpeed(speed: Float)

    abstract fun rewindSec(sec: Long)

    abstract fun forwardSec(sec: Long)

    abstract val isPlaying: Boolean

    abstract fun applyVoiceBoost()

    /**
     * Implemented by the child classes; called once play, pause and stop have been handled here.
     */
    protected abstract fun onPlay()

    protected abstract fun onPause()

    protected abstract fun onStopAndRelease()

    private inner class AudioFocusHelper : AudioManager.OnAudioFocusChangeListener {

        fun abandonAudioFocus() {
            audioManager.abandonAudioFocus(this)
        }

        fun requestAudioFocus(): Boolean {
            // Any result other than granted, including a failed request, returns false, and play
            // then does nothing.
            val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }

        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN")
                    // On regain, playback restarts only if a transient loss paused it. Otherwise,
                    // if still playing (for example after ducking), the stored user volume is
                    // reapplied as a non-user change.
                    if (playOnAudioFocus && !isPlaying) {
                        play()
                    } else if (isPlaying) {
                        setVolume(mPlayerUserVolume, false)
                    }
                    playOnAudioFocus = false
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS")
                    // The flag is cleared before pause, so pause also abandons focus and
                    // unregisters the noisy receiver.
                    audioManager.abandonAudioFocus(this)
                    playOnAudioFocus = false
                    pause()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                    // Ducking lowers the volume to 0.2 at most, leaving the user's level stored;
                    // a later gain restores it.
                    setVolume(minOf(mPlayerUserVolume, 0.2f), false)
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT")
                    if (isPlaying) {
                        // The flag is set before pause so that pause keeps focus, letting the
                        // later gain callback arrive and restart playback.
                        playOnAudioFocus = true
                        pause()
                    }
                }
            }
        }
    }

    /**
     * Pauses the player.
     */
    fun pause() { // if the pause has not been triggered by a transient focus loss then abandon the focus
        if (!playOnAudioFocus) {
            audioFocusHelper.abandonAudioFocus()
        }
        // Runs on every pause, transient ones included; the next successful play registers the
        // receiver again.
        unregisterAudioNoisyReceiver()
        onPause()
    }

    /**
     * Starts the player.
     */
    fun play() {
        // Request audio focus for playback, this registers the AudioFocusHelper
        val result = audioFocusHelper.requestAudioFocus()

        // Register noisy receiver
        if (result) {
            // If focus is refused, neither the receiver nor onPlay runs, so the call has no
            // effect.
            registerAudioNoisyReceiver()
            onPlay()
        }
    }

    /**
     * Stops the player.
     */
    fun stopAndRelease() {
        // Unlike pause, this abandons focus whatever playOnAudioFocus holds.
        audioFocusHelper.abandonAudioFocus()
        unregisterAudioNoisyReceiver()
        onStopAndRelease()
    }

    /**
     * Handles headphones coming unplugged.
     */
    private val audioNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                // The pause goes through the normal path, so focus is abandoned and this receiver
                // unregisters itself.
                if (isPlaying) {
                    pause()
                }
            }
        }
    }

    /**
     * Ensures the noisy receiver is registered to handle unplugging of headphones
     */
    private fun registerAudioNoisyReceiver() {
        if (!audioNoisyReceiverRegistered) {
            applicationContext.registerReceiver(audioNoisyReceiver, noisyIntentFilter)
            audioNoisyReceiverRegistered = true
        }
    }

    /**
     * Unregisters receiver which handles headphone plug
     */
    private fun unregisterAudioNoisyReceiver() {
        if (audioNoisyReceiverRegistered) {
            applicationContext.unregisterReceiver(audioNoisyReceiver)
            audioNoisyReceiverRegistered = false
        }
    }

    companion object {
        private val TAG = PlayerBaseAdapter::class.simpleName

        private val noisyIntentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    }
}
