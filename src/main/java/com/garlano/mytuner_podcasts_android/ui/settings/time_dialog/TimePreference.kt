package com.garlano.mytuner_podcasts_android.ui.settings.time_dialog

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.garlano.mytuner_podcasts_android.R

/**
 * The alarm time, stored as minutes since midnight (-1 while no time is set) and picked in
 * TimePreferenceDialogFragmentCompat.
 */
class TimePreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    /**
     * Every assignment is persisted. For example, 07:30 is 450.
     */
    var time: Int = -1
        set(value) {
            field = value
            persistInt(value)
        }

    init {
        dialogLayoutResource = R.layout.preferences_time_picker_dialog
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        time = getPersistedInt(-1)
    }

    companion object {
        /**
         * getHour(450) = 7 and getMinute(450) = 30. For -1 they give 0 and -1, so check for -1
         * first.
         */
        fun getHour(time: Int): Int = time / 60

        fun getMinute(time: Int): Int = time % 60
    }
}
