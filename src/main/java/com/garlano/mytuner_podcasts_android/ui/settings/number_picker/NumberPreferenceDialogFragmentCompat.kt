/*
 * A settings dialog for choosing a whole number within the bounds of a NumberPickerPreference,
 * with an optional unit label beside the picker. The preference's value is copied in onCreate and
 * loaded into the picker, together with its min and max, when the dialog view is bound. On a
 * positive close, the picker's value goes to the preference's change listener and is stored only
 * if the listener accepts it. Create it with newInstance so that the ARG_KEY argument lets the
 * base class find the preference.
 */
package com.garlano.mytuner_podcasts_android.ui.settings.number_picker

import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.mytuner_podcasts_android.R.id as ViewIds

class NumberPreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {
    private var numberPicker: NumberPicker? = null
    private var unitTextView: TextView? = null
    /**
     * Copy of the preference value taken in onCreate and used only to seed the picker;
     * onDialogClosed reads the picker itself.
     */
    private var value: Int = 0

    /**
     * The cast throws if the dialog is bound to any other kind of preference.
     */
    private val numberPickerPreference: NumberPickerPreference
        get() = preference as NumberPickerPreference

    companion object {
        val TAG: String? = NumberPreferenceDialogFragmentCompat::class.simpleName

        fun newInstance(key: String): NumberPreferenceDialogFragmentCompat {
            val fragment = NumberPreferenceDialogFragmentCompat()
            val bundle = Bundle(1)
            bundle.putString(ARG_KEY, key)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        value = numberPickerPreference.value
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        numberPicker = view.findViewById(ViewIds.preferences_number_picker)
        unitTextView = view.findViewById(ViewIds.preferences_number_picker_unit_text)

        // If the layout has no picker with this id, nothing is configured and onDialogClosed saves
        // nothing.
        numberPicker?.let { picker ->
            picker.minValue = numberPickerPreference.minValue
            picker.maxValue = numberPickerPreference.maxValue
            // Set after the bounds because NumberPicker clamps its value into its current range,
            // so setting it earlier could cut it down to the old bounds.
            picker.value = value

            // When the unit text is null, the label keeps whatever text the layout gives it.
            numberPickerPreference.unitText?.let { unit ->
                unitTextView?.text = unit
            }
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            numberPicker?.let { picker ->
                picker.clearFocus()
                // The clearFocus call above makes the picker commit a number typed into its edit
                // field, so this read sees it.
                val value = picker.value

                // The listener can veto the change; returning false leaves the stored value
                // untouched.
                if (numberPickerPreference.callChangeListener(value)) {
                    numberPickerPreference.value = value
                }
            }
        }
    }
}
