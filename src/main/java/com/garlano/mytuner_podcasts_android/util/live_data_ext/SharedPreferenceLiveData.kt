package com.garlano.mytuner_podcasts_android.util.live_data_ext

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * The value of one preference key as LiveData: read when it gets observers and again whenever the
 * key changes while observed.
 */
abstract class SharedPreferenceLiveData<T>(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val defValue: T?
) : LiveData<T>() {

    // Held here because SharedPreferences keeps only a weak reference to its listeners.
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) value = read(key, defValue)
    }

    /**
     * Called on each onActive and on each change of key while observed.
     */
    abstract fun read(key: String, defValue: T?): T?

    fun getSharedPrefs(): SharedPreferences = sharedPrefs

    // Unobserved, the stored value is read on demand.
    override fun getValue(): T? = if (hasActiveObservers()) super.getValue() else read(key, defValue)

    override fun onActive() {
        super.onActive()
        // Read before registering, so observers get the current value even if the key never
        // changes.
        value = read(key, defValue)
        sharedPrefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        // The listener is removed when the last observer goes. Changes after that are read on the
        // next getValue or onActive.
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onInactive()
    }
}
