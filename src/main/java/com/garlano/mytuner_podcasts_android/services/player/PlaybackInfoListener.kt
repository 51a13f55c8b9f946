package com.garlano.mytuner_podcasts_android.services.player

import android.support.v4.media.session.PlaybackStateCompat

/**
 * What the player adapter reports to the service: each new playback state, the end of an episode
 * and the listening progress of the current one.
 */
abstract class PlaybackInfoListener {

    /**
     * The defaults do nothing, so a subclass overrides only the calls it needs.
     */
    open fun onPlaybackStateChange(state: PlaybackStateCompat) {}

    open fun onPlaybackEpisiodeFinish() {}

    /**
     * Both values are whole seconds; max_position_sec is the episode's duration.
     */
    open fun saveEpisodeStatus(episode_id: Long, position_sec: Long, max_position_sec: Long) {}
}
