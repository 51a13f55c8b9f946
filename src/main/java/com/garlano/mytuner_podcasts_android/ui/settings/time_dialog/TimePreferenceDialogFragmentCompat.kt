/*
 * A settings dialog for editing a TimePreference, whose time is a count of minutes since midnight,
 * with a TimePicker. When the view is bound, the stored minutes are split into hour and minute,
 * the picker follows the device's 12/24-hour setting, and the values are loaded through whichever
 * picker API the OS level offers. On a positive close, the hour and minute are combined back into
 * minutes and saved only if the change listener accepts them. onDialogClosed relies on
 * onBindDialogView having already run, since that is where timePicker gets its value.
 */
package com.garlano.mytuner_podcasts_android.ui.settings.time_dialog

import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TimePicker
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.mytuner_podcasts_android.R.id as ViewIds

class TimePreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {

    companion object {
        val TAG: String? = TimePreferenceDialogFragmentCompat::class.simpleName

        fun newInstance(key: String): TimePreferenceDialogFragmentCompat {
            val fragment = TimePreferenceDialogFragmentCompat()
            val bundle = Bundle(1)
            bundle.putString(ARG_KEY, key)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned only in onBindDialogView; reading it before then throws.
     */
    private lateinit var timePicker: TimePicker

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        timePicker = view.findViewById(ViewIds.alarm_time_edit_preferences)

        (preference as? TimePreference)?.let { preference ->
            val hour = (preference.time / 60)
            // For a stored time of 570, hour above is 570 / 60 = 9 and this is 570 % 60 = 30, i.e.
            // 09:30.
            val minute = (preference.time % 60)
            // This only changes how the picker shows the time; its hour values still run from 0 to
            // 23.
            val is24HourFormat = DateFormat.is24HourFormat(context)
            timePicker.setIs24HourView(is24HourFormat)

            // The hour and minute properties exist from API 23; older versions use the deprecated
            // currentHour and currentMinute.
            if (Build.VERSION.SDK_INT >= 23) {
                timePicker.hour = hour
                timePicker.minute = minute
            } else {
                @Suppress("DEPRECATION")
                timePicker.currentHour = hour
                @Suppress("DEPRECATION")
                timePicker.currentMinute = minute
            }
        }
    }
    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val hour: Int
            val minute: Int
            if (Build.VERSION.SDK_INT >= 23) {
                hour = timePicker.hour
                minute = timePicker.minute
            } else {
                @Suppress("DEPRECATION")
                hour = timePicker.currentHour
                @Suppress("DEPRECATION")
                minute = timePicker.currentMinute
            }
            // The reverse of the split in onBindDialogView: 9 * 60 + 30 = 570.
            val time = hour * 60 + minute
            (preference as? TimePreference)?.let {
                if (it.callChangeListener(time)) {
                    it.time = time
                }
            }
        }
    }
}
