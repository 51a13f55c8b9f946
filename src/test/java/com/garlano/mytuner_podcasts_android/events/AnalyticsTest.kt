/*
 * Checks that AnalyticsEventDispatcher forwards events to the repositories it is given. It uses
 * one in-memory repository that records each event name with its bundle.
 */
package com.garlano.mytuner_podcasts_android.events

import android.os.Bundle
import app.analytics.AnalyticsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Test
    fun loggedEventsReachTheLoggerWithTheirParameter() {
        val logged = ArrayList<Pair<String, Bundle?>>()
        val dispatcher = AnalyticsEventDispatcher(listOf(object : AnalyticsRepository {
            override fun logEvent(eventName: String, bundle: Bundle?) { logged.add(eventName to bundle) }
        }))

        // Three events are sent, but only the first two are expected to reach the logger;
        // PODCAST_PLAY_ERROR is not passed on.
        dispatcher.sendEvent("PODCAST_SUBSCRIBED", null)
        dispatcher.sendEvent("PODCAST_DOWNLOADED", "AUTOMATIC")
        dispatcher.sendEvent("PODCAST_PLAY_ERROR", null)

        assertEquals(listOf("PODCAST_SUBSCRIBED", "PODCAST_DOWNLOADED"), logged.map { it.first })
        // A null second argument arrives as a null bundle.
        assertNull(logged[0].second)
        // The second argument, "AUTOMATIC", is carried in the bundle under DOWNLOAD_ORIGIN.
        assertEquals("AUTOMATIC", logged[1].second!!.getString("DOWNLOAD_ORIGIN"))
    }
}
