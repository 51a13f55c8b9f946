package com.garlano.mytuner_podcasts_android.preferences2

import android.content.SharedPreferences
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.util.live_data_ext.SharedPreferenceLiveData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Default value is null, so read returns null when nothing is stored or the stored JSON cannot be
 * parsed.
 */
class PodcastPreference(sharedPrefs: SharedPreferences, key: String) :
    SharedPreferenceLiveData<Country?>(sharedPrefs, key, null) {
    // The podcast is stored as JSON; unparsable values fall back to the default
    override fun read(key: String, defValue: Country?): Country? {
        // Reading with a null default lets a missing key be told apart from a stored value.
        val podcastStr = getSharedPrefs().getString(key, null)
        return if (podcastStr != null) {
            // A new Gson instance is made on each read; it holds no state between calls.
            val gson = Gson()
            try {
                gson.fromJson(podcastStr, Country::class.java)
            } catch (jse: JsonSyntaxException) {
                // Corrupt JSON is swallowed and replaced by the default instead of throwing to the
                // observer.
                defValue
            }
        } else defValue
    }
}
