/*
 * Gives SharedPreferenceLiveData a read for a stored Float.
 */
package com.garlano.mytuner_podcasts_android.preferences

import android.content.SharedPreferences
import com.garlano.mytuner_podcasts_android.util.live_data_ext.SharedPreferenceLiveData

class FloatPreference(sharedPrefs: SharedPreferences, key: String, defValue: Float?) :
    SharedPreferenceLiveData<Float?>(sharedPrefs, key, defValue) {
    override fun read(key: String, defValue: Float?): Float? {
        // getFloat needs a non-null fallback, so a null default becomes 1f: with no stored value
        // and defValue null, read returns 1.0.
        return getSharedPrefs().getFloat(key, defValue ?: 1f)
    }
}
