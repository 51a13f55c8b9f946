package com.garlano.mytuner_podcasts_android.ui.settings.episode_list

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.garlano.mytuner_podcasts_android.R

/**
 * The alarm's episode, one of the downloaded episodes picked in EpisodeListPreferenceDialog; 0 is
 * the last heard episode.
 */
class EpisodeListPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    /**
     * Every assignment is persisted. 0 means the last heard episode.
     */
    var episodeId: Long = 0
        set(value) {
            field = value
            persistLong(value)
        }

    init {
        dialogLayoutResource = R.layout.preferences_episode_list_dialog
        // With no positive button, only picking a row closes the dialog with a choice.
        positiveButtonText = null
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // The XML default is ignored. The value is 0 when nothing is stored.
        episodeId = getPersistedLong(0)
    }
}
