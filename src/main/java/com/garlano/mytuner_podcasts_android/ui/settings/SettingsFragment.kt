/*
 * Shows a settings screen inflated from a preference XML resource and keeps each preference's
 * summary text in step with the values in the default SharedPreferences. Summaries are filled once
 * right after inflation, then refreshed by onSharedPreferenceChanged, which is registered only
 * between onResume and onPause. Changes to the alarm switch, repeat days or alarm time pass the
 * stored values to AlarmScheduler. Snooze and voice boost changes go to the host activity through
 * the Settings interface, which onAttach requires. Custom preference types open their own dialog
 * fragments, and newInstance stores optional background and preference resource arguments.
 */
package com.garlano.mytuner_podcasts_android.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.preference.WebViewPreference
import com.garlano.ituner.preference.WebViewPreferenceDialog
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.ui.MainViewModel
import com.garlano.mytuner_podcasts_android.ui.settings.episode_list.EpisodeListPreference
import com.garlano.mytuner_podcasts_android.ui.settings.episode_list.EpisodeListPreferenceDialog
import com.garlano.mytuner_podcasts_android.ui.settings.number_picker.NumberPickerPreference
import com.garlano.mytuner_podcasts_android.ui.settings.number_picker.NumberPreferenceDialogFragmentCompat
import com.garlano.mytuner_podcasts_android.ui.settings.time_dialog.TimePreference
import com.garlano.mytuner_podcasts_android.ui.settings.time_dialog.TimePreferenceDialogFragmentCompat
import com.garlano.mytuner_podcasts_android.util.AlarmScheduler
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds the host activity cast in onAttach and is cleared in onDetach; the safe calls in
     * onSharedPreferenceChanged mean snooze and voice boost changes are dropped while detached.
     */
    private var listener: Settings? = null

    /**
     * Assigned in onActivityCreated, which runs before onResume registers the change listener, so
     * the push notification branch and scheduleAlarm can rely on it being set.
     */
    private lateinit var settingsViewModel: SettingsFragmentViewModel

    /**
     * The host activity must implement this, or onAttach throws a RuntimeException.
     */
    interface Settings {
        fun onVoiceBoostChanged()
        fun setSnoozeTimer(value: Long)
    }

    /**
     * Shows the human-readable entry label for the stored value rather than the raw value; a null
     * or non-list preference is left untouched.
     */
    private fun updateDownloadAutoRemoveSummary(preference: Preference?) {
        if (preference is ListPreference) {
            preference.summary = preference.entry
        }
    }

    /**
     * A missing key reads as true, so the summary shows "On" until the user turns notifications
     * off; the same default is sent to the view model on change.
     */
    private fun updatePushNotificationSummary(preferences: SharedPreferences, key: String?, preference: Preference?) {
        preference?.run {
            summary = if (preferences.getBoolean(key, true)) "On" else "Off"
        }
    }

    /**
     * Day numbers follow Calendar.DAY_OF_WEEK, where Calendar.SUNDAY is 1 and Calendar.SATURDAY is
     * 7, so 2 formats as the full name of Monday in the default locale.
     */
    private fun getWeekDayFromInt(day: Int): String {
        val alarmCalendar = Calendar.getInstance()
        alarmCalendar[Calendar.DAY_OF_WEEK] = day
        val format = SimpleDateFormat("EEEE")
        return format.format(alarmCalendar.time)
    }

    /**
     * Must run after the XML is inflated so findPreference can locate the entries; a key absent
     * from the inflated resource yields null, which each helper ignores. The alarm episode summary
     * is set later, in onActivityCreated, because it needs the activity.
     */
    fun loadSettings() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val version = findPreference<Preference>(getString(R.string.application_version_code_pref_key))
        if (version != null) {
            val application = MyTunerPodcastApp.getInstance().applicationContext
            version.summary = NetworkUtils.getAppVersionName(application)
        }

        // Update summaries
        updatePushNotificationSummary(preferences, getString(R.string.is_notification_allowed_pref_key),
                findPreference<Preference>(getString(R.string.is_notification_allowed_pref_key)))
        updateRewindSummary(preferences, getString(R.string.player_backward_speed_pref_key),
                findPreference<Preference>(getString(R.string.player_backward_speed_pref_key)))
        updateForwardSummary(preferences, getString(R.string.player_forward_speed_pref_key),
                findPreference<Preference>(getString(R.string.player_forward_speed_pref_key)))
        updateDownloadAutoRemoveSummary(
                findPreference<Preference>(getString(R.string.download_auto_remove_time_pref_key)))

        updateAlarmSwitchSummary(preferences, getString(R.string.is_alarm_turned_on_pref_key),
                findPreference<Preference>(getString(R.string.is_alarm_turned_on_pref_key)))
        updateAlarmRepeatedDaysSummary(preferences, getString(R.string.alarm_repead_days_pref_key),
                findPreference<Preference>(getString(R.string.alarm_repead_days_pref_key)))
        updateAutoPlaySummary(preferences, getString(R.string.auto_play_key),
                findPreference<Preference>(getString(R.string.auto_play_key)))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws when the fragment has no activity, which also guarantees the activity!! below
        // cannot fail.
        val mainViewModel = activity?.let { activity ->
            ViewModelProviders
                    .of(activity, ViewModelFactory.getInstance(activity.application))[MainViewModel::class.java]
        } ?: throw Exception("Invalid Activity reference in fragment SettingsFragment")

        // This cast throws unless the inflated XML contains this key as a NumberPickerPreference,
        // so any custom resource passed to newInstance must include it.
        val numberPickerPref = findPreference<Preference>(getString(R.string.player_snooze_timer_pref_key)) as NumberPickerPreference

        // Scoped to this fragment, unlike the activity-scoped model above.
        settingsViewModel = ViewModelProviders
                .of(this, ViewModelFactory.getInstance(activity!!.application))[SettingsFragmentViewModel::class.java]

        // The episode lookup needs the activity's application, so this summary is filled here
        // rather than in loadSettings.
        findPreference<Preference>(getString(R.string.alarm_episode_id_pref_key))?.let {
            updateAlarmEpisodeSummary(it)
        }
        // The background colour the factory stored, when it stored one.
        arguments?.takeIf { it.containsKey(ARG_BG_COLOR_RES_KEY) }?.let { view?.setBackgroundResource(it.getInt(ARG_BG_COLOR_RES_KEY)) }
    }

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        // Falls back to R.xml.preferences when there are no arguments or the key was never stored;
        // newInstance omits it when prefsRes is 0 or less.
        setPreferencesFromResource(arguments?.getInt(ARG_PREFS_RES_KEY, R.xml.preferences) ?: R.xml.preferences, rootKey)
        loadSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Drops the host reference so no callback reaches a detached activity.
     */
    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Paired with the registration in onResume, so change callbacks only arrive while the fragment
     * is resumed.
     */
    override fun onPause() {
        super.onPause()
        // Unregister listener
        preferenceScreen.sharedPreferences
                .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reports this screen to analytics under the class name; any Throwable is swallowed so a
        // reporting failure cannot stop the fragment resuming.
        context?.let { context ->
            activity?.let {
                val simpleName = SettingsFragment::class.java.simpleName
                try {
                    FirebaseAnalytics.getInstance(context)
                            .setCurrentScreen(it, simpleName, simpleName)
                } catch (t: Throwable) {
                }
            }
        }
        // Set up a listener whenever a key changes
        preferenceScreen.sharedPreferences
                .registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * A null key returns at once. The preference can also be null when the key is not on this
     * screen, which every summary helper tolerates. Keys are read from resources on each call and
     * compared with equals in the when below.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val preference = findPreference<Preference>(key ?: return)
        val rewindSummaryPrefKey = resources.getString(R.string.player_backward_speed_pref_key)
        val fwdSummaryPrefKey = resources.getString(R.string.player_forward_speed_pref_key)
        val pushNotificationPrefKey = resources.getString(R.string.is_notification_allowed_pref_key)
        val downloadRemoveSpeedPrefKey = resources.getString(R.string.download_auto_remove_time_pref_key)
        val snoozeTimerPrefKey = resources.getString(R.string.player_snooze_timer_pref_key)
        val alarmSwitchPrefKey = resources.getString(R.string.is_alarm_turned_on_pref_key)
        val repeatedDaysPrefKey = resources.getString(R.string.alarm_repead_days_pref_key)
        val alarmTimePrefKey = resources.getString(R.string.alarm_time_pref_key)
        val alarmEpisodePrefKey = resources.getString(R.string.alarm_episode_id_pref_key)
        val voiceBoostPref = resources.getString(R.string.is_player_voice_boost_turned_on_pref_key)
        val autoPlayPref = resources.getString(R.string.auto_play_key)

        when (key) {
            rewindSummaryPrefKey -> updateRewindSummary(sharedPreferences, key, preference)
            fwdSummaryPrefKey -> updateForwardSummary(sharedPreferences, key, preference)
            pushNotificationPrefKey -> {
                key.let {
                    updatePushNotificationSummary(sharedPreferences, it, preference)
                }
                // Reads with the same true default as the summary so the flag and the displayed
                // text agree.
                settingsViewModel.updatePushNotificationFlag(sharedPreferences.getBoolean(key, true))
            }
            downloadRemoveSpeedPrefKey -> updateDownloadAutoRemoveSummary(preference)
            // An unparsable picker value raises NumberFormatException, which is swallowed, leaving
            // the host's snooze timer unchanged.
            snoozeTimerPrefKey -> if (preference is NumberPickerPreference) {
                try {
                    listener?.setSnoozeTimer(preference.value.toLong())
                } catch (nfe: NumberFormatException) {
                }

            }
            voiceBoostPref -> listener?.onVoiceBoostChanged()
            alarmSwitchPrefKey -> updateAlarmSwitchSummary(sharedPreferences, key, preference)
            repeatedDaysPrefKey -> {
                updateAlarmRepeatedDaysSummary(sharedPreferences, key, preference)
            }
            alarmEpisodePrefKey -> {
                (preference as? EpisodeListPreference)?.apply {
                    // Copies the stored id into the preference before the summary is rebuilt; a
                    // missing value reads as 0, which shows the default summary.
                    episodeId = sharedPreferences.getLong(alarmEpisodePrefKey, 0)
                }
                preference?.let { updateAlarmEpisodeSummary(it) }
            }
            autoPlayPref -> updateAutoPlaySummary(sharedPreferences, key, preference)
        }
        // Runs after the when because the alarm time has no summary branch, and the switch and
        // repeat days need both a summary refresh and a reschedule.
        if (key == alarmSwitchPrefKey ||
                key == repeatedDaysPrefKey ||
                key == alarmTimePrefKey
        ) {
            //Alarm need to be updated
            scheduleAlarm(sharedPreferences)
        }
    }

    /**
     * An id of 0 means no specific episode and shows the default text. Otherwise the title is
     * fetched in a coroutine on the main dispatcher, so the summary changes after this method
     * returns, and an episode that is not found leaves a null summary.
     */
    private fun updateAlarmEpisodeSummary(preference: Preference) {
        if (preference is EpisodeListPreference) {
            val episodeId = preference.episodeId
            if (episodeId == 0L) {
                preference.summary = getString(R.string.preferences_def_summary_alarm_default_heard_last_episode)
            } else {
                try {
                    activity?.let {
                        CoroutineScope(Dispatchers.Main).launch {
                            val episode = DownloadRepository.getInstance(it.application)
                                    .getEpisode(episodeId)

                            preference.summary = episode?.title_episode
                        }
                    }
                } catch (ignored: NumberFormatException) {
                    preference.summary = getString(R.string.preferences_def_summary_alarm_default_heard_last_episode)
                }
            }
        }
    }

    /**
     * Unset reads as "30", giving "30" followed by the seconds string; the stored value must be a
     * String or getString throws ClassCastException.
     */
    private fun updateForwardSummary(preferences: SharedPreferences, key: String?, preference: Preference?) {
        preference?.run {
            summary = "${preferences.getString(key, "30")} ${resources.getString(R.string.seconds_string)}"
        }
    }

    /**
     * Public so callers outside the change listener can reschedule. The alarm time is an int, with
     * -1 meaning unset, and TimePreference.getHour and getMinute split it. An analytics event is
     * logged after every scheduling call, including ones made with the switch off.
     */
    fun scheduleAlarm(sharedPreferences: SharedPreferences) {
        val alarmTime = sharedPreferences.getInt(getString(R.string.alarm_time_pref_key), -1)
        val weeksDay = sharedPreferences.getStringSet(getString(R.string.alarm_repead_days_pref_key), null)
        val isAlarmActived = sharedPreferences.getBoolean(getString(R.string.is_alarm_turned_on_pref_key), false)

        // The repeat days must also be present. A null set means the user has never opened the
        // picker, and then no alarm is set even when the switch is on. The switch state goes to
        // AlarmScheduler as a value, so turning the switch off still reschedules.
        if (context != null && weeksDay != null && alarmTime > -1) {
            AlarmScheduler.scheduleWeeklyAlarms(context!!,
                    weeksDay, TimePreference.getHour(alarmTime), TimePreference.getMinute(alarmTime), isAlarmActived)
            MainRepository.getInstance(settingsViewModel.getApplication()).logEvent("ALARM_CREATED", null)
        }
    }

    /**
     * Same pattern as the forward summary, but unset reads as "15", giving "15" followed by the
     * seconds string.
     */
    private fun updateRewindSummary(preferences: SharedPreferences, key: String?, preference: Preference?) {
        preference?.run {
            summary = "${preferences.getString(key, "15")} ${resources.getString(R.string.seconds_string)}"
        }
    }

    /**
     * Unlike push notifications, a missing auto play value reads as false and shows "Off".
     */
    private fun updateAutoPlaySummary(preferences: SharedPreferences, key: String?, preference: Preference?) {
        preference?.run {
            summary = if (preferences.getBoolean(key, false)) "On" else "Off"
        }
    }

    /**
     * The stored set holds day numbers as strings, and names are joined in the set's iteration
     * order, so {"2", "4"} may read "Monday, Wednesday" or the reverse. A null or empty set shows
     * the default repeat text, and a non-numeric entry makes parseInt throw.
     */
    private fun updateAlarmRepeatedDaysSummary(preferences: SharedPreferences, key: String?, preference: Preference?) {
        if (preference is MultiSelectListPreference) {
            val stringSet = preferences.getStringSet(key, null)
            if (stringSet != null) {
                val summaryBuilder = StringBuilder()
                for (day in stringSet) {
                    // The separator goes before every name except the first, so no trailing comma
                    // is left.
                    if (summaryBuilder.isNotBlank()) {
                        summaryBuilder.append(", ")
                    }
                    summaryBuilder.append(getWeekDayFromInt(Integer.parseInt(day)))
                }
                preference.summary = if (stringSet.isEmpty()) {
                    resources.getString(R.string.preferences_def_summary_alarm_repeat)
                } else summaryBuilder
            } else {
                preference.summary = resources.getString(R.string.preferences_def_summary_alarm_repeat)
            }
        }
    }

    /**
     * The remove-ads row is matched by its title in the app's current language, not by key, and
     * opens the pro URL. Only keyed preferences reach the default handling; keyless ones return
     * false, so the click is not reported as handled.
     */
    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        if (preference?.title == MyTunerPodcastApp.getInstance().getString(R.string.remove_ads)) {
            activity?.let {
                NetworkUtils.openProUrl(it, MyTunerPodcastApp.getInstance().proUrl,
                        "podcasts_upgrade")
            }
        }

        // Preferences without a key are not handled by the default click handling
        val key = preference?.key
        if (key != null) {
            return super.onPreferenceTreeClick(preference)
        }

        return false
    }

    /**
     * A missing alarm switch value reads as false and shows "Off".
     */
    private fun updateAlarmSwitchSummary(preferences: SharedPreferences, key: String?, preference: Preference?) {
        preference?.run {
            summary = if (preferences.getBoolean(key, false)) "On" else "Off"
        }
    }

    /**
     * Each custom preference type gets its own dialog and tag, while WebViewPreference keeps the
     * default tag. Any other type falls through to the base class, which handles the standard
     * dialog preferences.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        var f: PreferenceDialogFragmentCompat? = null
        var dialogTag: String = DIALOG_FRAGMENT_TAG

        when (preference) {
            is TimePreference -> {
                f = TimePreferenceDialogFragmentCompat.newInstance(preference.getKey())
                dialogTag = TimePreferenceDialogFragmentCompat.TAG + ".setting.time.piker.dialog"
            }
            is NumberPickerPreference -> {
                f = NumberPreferenceDialogFragmentCompat.newInstance(preference.getKey())
                dialogTag = NumberPreferenceDialogFragmentCompat.TAG + ".setting.number.piker.dialog"
            }
            is EpisodeListPreference -> {
                f = EpisodeListPreferenceDialog.newInstance(preference.getKey())
                dialogTag = EpisodeListPreferenceDialog.TAG + ".setting.episode.list.dialog"
            }
            is WebViewPreference -> {
                f = WebViewPreferenceDialog.newInstance(preference.getKey())
            }
        }

        if (f != null) {
            this.fragmentManager?.let {
                // The target fragment lets the dialog fragment find the preference it edits; when
                // there is no fragment manager, no dialog is shown.
                f.setTargetFragment(this, 0)
                f.show(it, dialogTag)
            }
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast when the host does not implement Settings, so every later listener call
        // reaches a valid host.
        listener = context as? Settings ?: throw RuntimeException(context.toString() + " must implement Settings")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The class's simple name, for callers that need a fragment tag.
         */
        val TAG = SettingsFragment::class.simpleName

        /**
         * Argument keys read back in onCreatePreferences and onActivityCreated; the full class
         * name keeps them from clashing with other arguments.
         */
        private val ARG_BG_COLOR_RES_KEY = "com.garlano.mytuner_podcasts_android.ui.settings.SettingsFragment.ARG_BG_COLOR_RES"
        private val ARG_PREFS_RES_KEY = "com.garlano.mytuner_podcasts_android.ui.settings.SettingsFragment.ARG_PREFS_RES"
        private val DIALOG_FRAGMENT_TAG = "preference.dialog"

        /**
         * Used with the default background color and preferences.
         */
        fun newInstance(): SettingsFragment = newInstance(R.color.background_white, R.xml.preferences)


        /**
         * Used with a custom background color and preferences.
         *
         * @param bgColorRes Background color to inflate
         * @param prefsRes   Preferences to inflate
         */
        fun newInstance(bgColorRes: Int, prefsRes: Int): SettingsFragment = SettingsFragment().apply {
            // A colour of 0 is still stored because the check is >= 0, and onActivityCreated
            // passes it to setBackgroundResource, which clears the background. A prefsRes of 0 or
            // less is not stored, so the default XML is inflated.
            arguments =  Bundle().also {
               if(bgColorRes >= 0){
                   it.putInt(ARG_BG_COLOR_RES_KEY, bgColorRes)
               }

                if( prefsRes > 0){
                    it.putInt(ARG_PREFS_RES_KEY, prefsRes)
                }

            }
        }

    }
}
