/*
 * Sends analytics events and user properties to Firebase Analytics through one instance obtained
 * from the application context.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseEventLogger(applicationContext: Context) : AnalyticsRepository {
    private val appContext: Context = applicationContext
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)

    init {
        // Each logger sets the DEVICE_PLATFORM user property as soon as it is constructed.
        setUserProperty("DEVICE_PLATFORM", "google")
    }

    fun setUserProperty(userProperty: String, value: String?) {
        firebaseAnalytics.setUserProperty(userProperty, value)
    }

    override fun logEvent(eventName: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(eventName, bundle)
    }
}
