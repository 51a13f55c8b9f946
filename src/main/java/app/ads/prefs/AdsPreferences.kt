package app.ads.prefs

import android.content.Context

/**
 * What the ads keep across app starts: the number of sessions and the interactions counted since
 * the last interstitial.
 */
class AdsPreferences(context: Context) {
    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Each write uses apply, so the new value is readable at once while the disk write is queued.
     */
    var interactions: Int
        get() = preferences.getInt(KEY_INTERACTIONS, 0)
        set(value) = preferences.edit().putInt(KEY_INTERACTIONS, value).apply()

    /** Counts one more session and returns the new count. */
    fun startSession(): Long {
        // Starts from 0 when unset, so the first session returns 1.
        val sessions = preferences.getLong(KEY_SESSIONS, 0) + 1
        preferences.edit().putLong(KEY_SESSIONS, sessions).apply()
        return sessions
    }

    companion object {
        private const val FILE_NAME = "ads_preferences"
        private const val KEY_INTERACTIONS = "interactions_since_interstitial"
        private const val KEY_SESSIONS = "sessions"
    }
}
