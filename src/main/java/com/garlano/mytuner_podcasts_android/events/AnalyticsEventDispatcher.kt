/*
 * Sends a named analytics event to every AnalyticsRepository in the list, in list order. Two event
 * names pass their string parameter in a Bundle under a fixed key, and every other name is logged
 * with a null Bundle.
 */
package com.garlano.mytuner_podcasts_android.events

import android.os.Bundle
import app.analytics.AnalyticsRepository

class AnalyticsEventDispatcher(private val repositories: List<AnalyticsRepository>) {

    fun sendEvent(eventName: String, param: String?) {
        when (eventName) {
            // If param is null the also block is skipped, so this event is not logged to any
            // repository.
            ANALYTICS_PODCAST_PLAY_ERROR -> param?.also {
                // One Bundle instance is built and passed to every repository.
                val bundle = Bundle().apply {
                    putString("ERROR_TYPE", param)
                }
                repositories.forEach {
                    it.logEvent(eventName, bundle)
                }
            }
            ANALYTICS_PODCAST_DOWNLOADED -> param?.also {
                val bundle = Bundle().apply {
                    putString("DOWNLOAD_ORIGIN", param)
                }
                repositories.forEach {
                    it.logEvent(eventName, bundle)
                }
            }
            else -> {
                repositories.forEach {
                    it.logEvent(eventName, null)
                }
            }
        }
    }

    companion object {
        private const val ANALYTICS_PODCAST_PLAY_ERROR = "PODCAST_PLAY_ERROR"
        private const val ANALYTICS_PODCAST_DOWNLOADED = "PODCAST_DOWNLOADED"

    }
}
