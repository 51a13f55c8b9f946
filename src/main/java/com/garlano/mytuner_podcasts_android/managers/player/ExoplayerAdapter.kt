/*
 * Plays one episode at a time on a single SimpleExoPlayer, which is created on first use and
 * released by onStopAndRelease. Media is read through the app's download cache, keyed by episode
 * id. Each change of player state is turned into a PlaybackStateCompat for the
 * PlaybackInfoListener. While playing, a main-thread timer saves the listening position every 5
 * seconds; the position is also saved on pause, stop, end of playback and switch of episode. User
 * volume and speed are kept in preferences and applied to each new player.
 */
package com.garlano.mytuner_podcasts_android.managers.player

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperPodcastPlayerService
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.services.player.PlaybackInfoListener
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/**
 * PlayerBaseAdapter on ExoPlayer. An episode is read through the download cache under its episode
 * id, so a downloaded copy plays from the device and any other episode streams from its URI.
 */
class ExoplayerAdapter private constructor(
    context: Context,
    private val playbackInfoListener: PlaybackInfoListener,
    sharedPreferences: SharedPreferencesHelperPodcastPlayerService,
    private val application: Application
) : PlayerBaseAdapter(context, sharedPreferences) {

    /**
     * This is null until the first playFromMedia and null again after onStopAndRelease. The
     * getters below then read 0 or false.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private var voiceBoostEqualizer: VoiceBoostEqualizer? = null
    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * The runnable re-posts itself, so one post keeps saving until onPause or onStopAndRelease
     * removes it.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            saveEpisodeStatus()
            progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    override var currentEpisodeMetadata: MediaMetadataCompat? = null
    override var mPlayerUserVolume: Float = sharedPreferences.getVolume()
    override var mPlayerUserSpeed: Float = sharedPreferences.getTrackSpeed()

    private val playerListener = object : Player.Listener {
        // At the end, the position is saved and the state is reported before the listener hears
        // that the episode finished.
        override fun onPlaybackStateChanged(state: Int) {
            if (state == Player.STATE_ENDED) {
                saveEpisodeStatus()
                reportState()
                // A play to the end counts for the app rater.
                PreferencesHelper.getInstance(application).run { setRaterSuccessPlays(getRaterSuccessPlays() + 1) }
                playbackInfoListener.onPlaybackEpisiodeFinish()
            } else {
                reportState()
            }
        }

        // A play or pause request changes the reported state even when the playback state stays
        // the same.
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = reportState()

        // A failed play keeps the app rater from asking.
        override fun onPlayerError(error: ExoPlaybackException) = PreferencesHelper.getInstance(application).setRaterErrors(true)
    }

    override val playBackEnded: Boolean
        get() = exoPlayer?.playbackState == Player.STATE_ENDED

    override val playbackBufferedPosition: Long
        get() = exoPlayer?.bufferedPosition ?: 0

    override val playbackCurrentPosition: Long
        get() = exoPlayer?.currentPosition ?: 0

    /**
     * An unknown duration reads as 0. saveEpisodeStatus then skips saving, and forwardSec does not
     * clamp.
     */
    override val playbackDuration: Long
        get() = exoPlayer?.duration?.takeIf { it != C.TIME_UNSET } ?: 0

    /**
     * This stays true while buffering, as long as play was requested, and turns false once
     * playback has ended.
     */
    override val isPlaying: Boolean
        get() = exoPlayer?.playWhenReady == true && !playBackEnded

    override fun playFromMedia(metadata: MediaMetadataCompat, last_known_position_sec: Long) {
        val sameEpisode = exoPlayer != null && episodeId == metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        // The same episode once finished is not started over by itself (the end of the queue asks
        // for the next episode, which is the same one); play() after a seek replays it.
        if (sameEpisode && playBackEnded) return
        // The old episode's position is saved while the player still holds that media.
        if (!sameEpisode) saveEpisodeStatus()
        currentEpisodeMetadata = metadata
        if (!sameEpisode) {
            // An existing player is reused; only its media source is replaced.
            val player = exoPlayer ?: createPlayer()
            val episodeId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            val mediaItem = MediaItem.Builder()
                .setUri(Uri.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)))
                .setCustomCacheKey(episodeId)
                .build()
            val dataSourceFactory = CacheDataSource.Factory()
                .setCache(MyTunerPodcastApp.getInstance().downloadCache)
                .setUpstreamDataSourceFactory(DefaultDataSourceFactory(application))
                .setCacheWriteDataSinkFactory(null)
            // The start position is given in seconds and converted to milliseconds, so 90 becomes
            // 90000.
            player.setMediaSource(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem), last_known_position_sec * 1000)
            player.prepare()
            // The last heard episode, which the alarm plays when none is chosen.
            PreferencesHelper.getInstance(application).setLastPlayedEpisodeId(episodeId.toLong())
            // The podcast id travels in the METADATA_KEY_DISC_NUMBER field of the metadata.
            PreferencesHelper.getInstance(application).setLastPlayedEpisodePodcastId(metadata.getLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER))
        }
        // For the same unfinished episode only this step runs, so playback resumes where it is.
        play()
    }

    private fun createPlayer(): SimpleExoPlayer {
        val player = SimpleExoPlayer.Builder(application).build()
        player.addListener(playerListener)
        player.volume = mPlayerUserVolume
        player.setPlaybackParameters(PlaybackParameters(mPlayerUserSpeed))
        exoPlayer = player
        // Voice boost is applied after exoPlayer is set, because applyVoiceBoost returns early
        // while it is null.
        if (sharedPreferences.getVoiceBoost()) applyVoiceBoost()
        return player
    }

    override fun onPlay() {
        exoPlayer?.playWhenReady = true
        // Removing the pending tick before posting keeps a single timer, however often onPlay is
        // called.
        progressHandler.removeCallbacks(progressRunnable)
        progressHandler.postDelayed(progressRunnable, PROGRESS_INTERVAL_MS)
    }

    override fun onPause() {
        exoPlayer?.playWhenReady = false
        progressHandler.removeCallbacks(progressRunnable)
        saveEpisodeStatus()
    }

    override fun onStopAndRelease() {
        progressHandler.removeCallbacks(progressRunnable)
        // The position is saved before the player is released, because saveEpisodeStatus does
        // nothing once exoPlayer is null. The equalizer goes first, and the final report is
        // STOPPED.
        saveEpisodeStatus()
        voiceBoostEqualizer?.release()
        voiceBoostEqualizer = null
        exoPlayer?.release()
        exoPlayer = null
        reportState()
    }

    override fun seekTo(position: Long) {
        exoPlayer?.seekTo(position)
        reportState()
    }

    /**
     * Rewind clamps at the start: at 8000 ms, rewinding 10 s gives max(0, -2000), which is 0.
     */
    override fun rewindSec(sec: Long) = seekTo(maxOf(0, playbackCurrentPosition - sec * 1000))

    override fun forwardSec(sec: Long) {
        val target = playbackCurrentPosition + sec * 1000
        // Forward clamps at the end when the duration is known: at 55000 ms with a duration of
        // 60000 ms, forwarding 10 s lands on 60000.
        seekTo(if (playbackDuration > 0) minOf(target, playbackDuration) else target)
    }

    override fun changePlaybackSpeed(speed: Float) {
        // The speed is kept for the next player as well as the current one, and reportState
        // publishes it.
        mPlayerUserSpeed = speed
        sharedPreferences.setTrackSpeed(speed)
        exoPlayer?.setPlaybackParameters(PlaybackParameters(speed))
        reportState()
    }

    override fun setVolume(volume: Float, userCommand: Boolean) {
        // Only user changes are stored, so other calls alter the live volume but leave
        // mPlayerUserVolume untouched.
        if (userCommand) {
            mPlayerUserVolume = volume
            sharedPreferences.setVolume(volume)
        }
        exoPlayer?.volume = volume
    }

    override fun applyVoiceBoost() {
        val player = exoPlayer ?: return
        // The equalizer is built once, on the player's audio session, and each call goes to
        // toggleVoiceBoost on that same equalizer.
        val equalizer = voiceBoostEqualizer ?: VoiceBoostEqualizer(0, player.audioSessionId).also { voiceBoostEqualizer = it }
        equalizer.toggleVoiceBoost()
    }

    /** Tells the listener how far the current episode has been heard, in seconds. */
    private fun saveEpisodeStatus() {
        val id = episodeId?.toLongOrNull() ?: return
        val duration = playbackDuration
        if (exoPlayer == null || duration <= 0) return
        // Both values are sent in whole seconds, so 125400 ms is reported as 125.
        playbackInfoListener.saveEpisodeStatus(id, playbackCurrentPosition / 1000, duration / 1000)
    }

    private fun reportState() {
        val player = exoPlayer
        // No player, or an idle one, reads as STOPPED. Buffering counts only while play is
        // requested. An ended player, or one buffering while paused, falls through to PAUSED.
        val state = when {
            player == null || player.playbackState == Player.STATE_IDLE -> PlaybackStateCompat.STATE_STOPPED
            player.playbackState == Player.STATE_BUFFERING && player.playWhenReady -> PlaybackStateCompat.STATE_BUFFERING
            player.playWhenReady && player.playbackState == Player.STATE_READY -> PlaybackStateCompat.STATE_PLAYING
            else -> PlaybackStateCompat.STATE_PAUSED
        }
        // PLAY and PAUSE are offered according to the state. STOP is offered only while the player
        // is not stopped.
        val actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_FAST_FORWARD or PlaybackStateCompat.ACTION_SEEK_TO or
                (if (state == PlaybackStateCompat.STATE_PLAYING) PlaybackStateCompat.ACTION_PAUSE else PlaybackStateCompat.ACTION_PLAY) or
                (if (state == PlaybackStateCompat.STATE_STOPPED) 0 else PlaybackStateCompat.ACTION_STOP)
        playbackInfoListener.onPlaybackStateChange(
            PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, playbackCurrentPosition, mPlayerUserSpeed)
                .build()
        )
    }

    /**
     * getInstance builds a new adapter on every call.
     */
    companion object {
        private const val PROGRESS_INTERVAL_MS = 5000L

        /** Each service gets its own adapter, reporting to that service's listener. */
        fun getInstance(
            context: Context,
            listener: PlaybackInfoListener,
            prefs: SharedPreferencesHelperPodcastPlayerService,
            application: Application
        ): ExoplayerAdapter = ExoplayerAdapter(context, listener, prefs, application)
    }
}
