/*
 * Event-logging contract: a named event with an optional Bundle of parameters.
 */
package app.analytics

import android.os.Bundle

interface AnalyticsRepository {
    fun logEvent(eventName: String, bundle: Bundle?)
}
