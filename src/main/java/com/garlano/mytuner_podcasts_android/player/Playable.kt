package com.garlano.mytuner_podcasts_android.player

/**
 * Single query for whether playback is currently waiting on buffered data.
 */
interface Playable {

    fun isBuffering(): Boolean
}
