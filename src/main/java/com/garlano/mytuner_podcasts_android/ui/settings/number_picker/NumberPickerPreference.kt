/*
 * Holds a whole number chosen in a dialog built from preferences_number_picker_dialog, with bounds
 * 0 to 120 and a minutes label by default. Setting value persists it at once, and the stored
 * value, or 0 if none is stored, is read back as the initial value.
 */
package com.garlano.mytuner_podcasts_android.ui.settings.number_picker

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.garlano.mytuner_podcasts_android.R

/**
 * A whole number (the sleep timer's minutes, 0 = off) picked in
 * NumberPreferenceDialogFragmentCompat.
 */
class NumberPickerPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    /**
     * Bounds and label for the picker; changing them does not alter a value already stored.
     */
    var minValue: Int = 0
    var maxValue: Int = 120
    var unitText: String? = context.getString(R.string.minutes_string)

    var value: Int = 0
        set(value) {
            field = value
            persistInt(value)
        }

    init {
        dialogLayoutResource = R.layout.preferences_number_picker_dialog
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        value = getPersistedInt(0)
    }
}
