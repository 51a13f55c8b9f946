/*
 * Gives SharedPreferenceLiveData a read for a stored String.
 */
package com.garlano.mytuner_podcasts_android.preferences

import android.content.SharedPreferences
import com.garlano.mytuner_podcasts_android.util.live_data_ext.SharedPreferenceLiveData

class StringPreference(sharedPrefs: SharedPreferences, key: String, defValue: String?) :
    SharedPreferenceLiveData<String?>(sharedPrefs, key, defValue) {
    override fun read(key: String, defValue: String?): String? {
        // getString accepts a null default, so a missing key with a null defValue yields null.
        return getSharedPrefs().getString(key, defValue)
    }
}
