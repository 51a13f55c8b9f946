/*
 * Keeps a single analytics tracker for the process, built on first request from the Application
 * passed in. Each logged event name and optional parameter goes to an AnalyticsEventDispatcher
 * holding one Firebase logger.
 */
package com.garlano.mytuner_podcasts_android.data

import android.app.Application
import app.analytics.FirebaseEventLogger
import com.garlano.mytuner_podcasts_android.events.AnalyticsEventDispatcher

/**
 * The app's one analytics tracker: events go through AnalyticsEventDispatcher to Firebase.
 */
class AnalyticsTracker private constructor(application: Application) {

    private val dispatcher = AnalyticsEventDispatcher(listOf(FirebaseEventLogger(application)))

    fun logEvent(eventName: String, param: String?) {
        dispatcher.sendEvent(eventName, param)
    }

    companion object {
        @Volatile
        private var instance: AnalyticsTracker? = null

        @JvmStatic
        fun getInstance(application: Application): AnalyticsTracker =
            instance ?: synchronized(this) {
                instance ?: AnalyticsTracker(application).also { instance = it }
            }
    }
}
