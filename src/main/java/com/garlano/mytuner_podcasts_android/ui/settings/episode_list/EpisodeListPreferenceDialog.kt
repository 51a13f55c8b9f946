/*
 * Lets the user choose the alarm's episode from a list. The first entry is the last-heard option
 * and the others are the downloaded episodes, in the order the repository returns them. The list
 * is filled in a coroutine on the main thread when the dialog view is bound. A tap stores the
 * choice through the settings view model, taken from the target fragment, then closes the dialog.
 */
package com.garlano.mytuner_podcasts_android.ui.settings.episode_list

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.ui.settings.SettingsFragmentViewModel
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lists "last heard episode" and the downloaded episodes; the one tapped becomes the alarm's
 * episode, stored with its podcast.
 */
class EpisodeListPreferenceDialog : PreferenceDialogFragmentCompat() {

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        val application = requireActivity().application
        val listView = view.findViewById<ListView>(R.id.lv_episodes_preferences_episode_list_dialog)
        val titles = ArrayAdapter<String>(view.context, android.R.layout.simple_list_item_1)
        listView.adapter = titles
        // The click listener is set only after the episodes are loaded, so taps before that do
        // nothing.
        CoroutineScope(Dispatchers.Main).launch {
            val episodes: List<BasicVerticalEpisodePOJO> = DownloadRepository.getInstance(application).getDownloadedEpisodes()
            titles.add(getString(R.string.preferences_def_summary_alarm_default_heard_last_episode))
            titles.addAll(episodes.map { it.title_episode })
            listView.setOnItemClickListener { _, _, position, _ ->
                // The settings screen's view model stores the episode and its podcast together.
                val settingsViewModel = ViewModelProviders.of(targetFragment!!, ViewModelFactory.getInstance(application))
                    .get(SettingsFragmentViewModel::class.java)
                // Row 0 is the last-heard entry, so rows are shifted by one: row 3 maps to
                // episodes[2], and row 0 gives null, which is stored as episode id 0 and podcast
                // id 0.
                val episode = episodes.getOrNull(position - 1)
                settingsViewModel.setAlarmEpisode(episode?.id_episode ?: 0L, episode?.id_podcast ?: 0L)
                dismiss()
            }
        }
    }

    /**
     * Nothing happens on close, since the choice is already stored when a row is tapped.
     */
    override fun onDialogClosed(positiveResult: Boolean) {}

    companion object {
        val TAG: String? = EpisodeListPreferenceDialog::class.simpleName

        fun newInstance(key: String): EpisodeListPreferenceDialog {
            val fragment = EpisodeListPreferenceDialog()
            // The base class uses ARG_KEY to find the preference this dialog edits.
            fragment.arguments = Bundle(1).apply { putString(ARG_KEY, key) }
            return fragment
        }
    }
}
