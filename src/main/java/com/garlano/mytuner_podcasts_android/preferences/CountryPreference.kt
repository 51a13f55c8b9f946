/*
 * Gives SharedPreferenceLiveData a read that turns a stored JSON string back into a Country, with
 * null as the default.
 */
package com.garlano.mytuner_podcasts_android.preferences

import android.content.SharedPreferences
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.util.live_data_ext.SharedPreferenceLiveData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class CountryPreference(sharedPrefs: SharedPreferences, key: String) :
    SharedPreferenceLiveData<Country?>(sharedPrefs, key, null) {
    // The country is stored as JSON; unparsable values fall back to the default
    override fun read(key: String, defValue: Country?): Country? {
        // Reading with a null fallback tells a missing key apart from a stored value; a new Gson
        // instance is created on each read.
        val countryJson = getSharedPrefs().getString(key, null)
        return if (countryJson != null) {
            val gson = Gson()
            try {
                gson.fromJson(countryJson, Country::class.java)
            } catch (jse: JsonSyntaxException) {
                defValue
            }
        } else defValue
    }
}
