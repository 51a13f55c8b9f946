package com.garlano.mytuner_podcasts_android.ui

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.MultiSelectListPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.services.downlaod.MyTunerPlayerDownloadService
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.garlano.mytuner_podcasts_android.ui.alarm.AlarmActivity
import com.garlano.mytuner_podcasts_android.ui.settings.SettingsFragment
import com.garlano.mytuner_podcasts_android.ui.settings.time_dialog.TimePreference
import com.garlano.mytuner_podcasts_android.ui.splash.SplashActivity
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StandInServer

/** Settings from the main screen's bottom navigation: the preference screen, its dialogs, and the alarm they set, fired and playing. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionServiceSession::class, SessionServiceController::class, SessionServiceTransportControls::class])
class SettingsAndAlarmTest {

    private val app get() = RuntimeEnvironment.getApplication() as MyTunerPodcastApp
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var main: MainActivity
    private lateinit var player: PodcastPlayerMediaBrowserService

    @Before
    fun setUp() {
        // Each test has a fresh application: the singletons built on the previous one go.
        for (singleton in listOf(ViewModelFactory::class.java, PreferencesHelper::class.java, FavoritesManager::class.java)) {
            // The field is static, so the receiver is null. Each class must declare a field named
            // instance, or this throws NoSuchFieldException. Clearing it first stops the next
            // getInstance from handing back an object tied to the previous test's application.
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // This runs before any activity is built, so the stored server address and the onboarding
        // results are in place when the activities start.
        player = startWithPlayer(server)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The main screen is built from the intent the splash started, extras included. The wait
        // lets the splash's posted work run until that start appears.
        main = Robolectric.buildActivity(MainActivity::class.java, waitFor("the main screen") { shadowOf(splash).nextStartedActivity }).setup().get()
    }

    companion object {
        /**
         * The server is started once per class, so what it keeps, such as registered devices,
         * favourites and search counts, carries over from one test to the next.
         */
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() { server = StandInServer.start() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /** Settings, opened from the bottom navigation. */
    private fun openSettings(): SettingsFragment {
        main.findViewById<View>(R.id.navigation_settings).performClick()
        // A fragment that has been added but is not yet resumed is skipped, so the test only gets
        // a settings screen that is up.
        return waitFor("the settings") { main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull { it.isResumed } }
    }

    /** Taps the row of the preference [key] and returns the dialog it opens. */
    private fun SettingsFragment.tapRow(key: String): PreferenceDialogFragmentCompat {
        // The cast needs the adapter to implement PreferencePositionCallback. A key that is not on
        // the screen gives RecyclerView.NO_POSITION, and then the row wait below times out.
        val position = (listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        // The scroll is repeated on every poll. A row that is off screen has no view holder until
        // the list has been laid out.
        waitFor("the row") { listView.scrollToPosition(position); listView.findViewHolderForAdapterPosition(position) }.itemView.performClick()
        return waitFor("the dialog") { fragmentManager!!.fragments.filterIsInstance<PreferenceDialogFragmentCompat>().firstOrNull { it.dialog?.isShowing == true } }
    }

    private fun PreferenceDialogFragmentCompat.ok() {
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dismissal, and the storing of the value that it triggers, are posted to the main
        // looper, so they run only once the looper is idled.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Waits until the service plays, and gives its notification's title. Robolectric's audio output
     * takes a whole episode at once, so playing lasts an instant: a look at the state could miss it,
     * so the plays reported from before the alarm screen starts count too.
     */
    private fun recordPlaying(): () -> String? {
        // This flag is shared by the callback and the returned function. Once it is true, it stays
        // true.
        var played = false
        // The non-null assertion throws if the service has not published its session token yet.
        val controller = MediaControllerCompat(app, player.sessionToken!!)
        // The callback is registered at once, so a STATE_PLAYING that is reported before the
        // returned function is called still counts.
        controller.registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) { played = played || state?.state == PlaybackStateCompat.STATE_PLAYING }
        }, Handler(Looper.getMainLooper()))
        return fun(): String? {
            // The loop runs 300 times, each advancing the looper clock by 100 ms and sleeping 20
            // ms of real time. That gives up to 30 s of looper time before giving up.
            repeat(300) {
                played = played || controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
                // A title is given only after a play has been seen and the service has shown a
                // foreground notification. It is the title of the last such notification.
                shadowOf(player).lastForegroundNotification?.takeIf { played }?.let { return shadowOf(it).contentTitle?.toString() }
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
                Thread.sleep(20)
            }
            // Returning null lets the caller's assertEquals fail and show null.
            return null
        }
    }

    /** The episode list's dialog, which lists downloads, is walked with the alarm below. */
    @Test
    fun settingsShowsItsRowsAndEachDialogStoresItsValue() {
        val settings = openSettings()
        // containsAll checks that both titles are present, in any order, among the texts the list
        // currently shows.
        assertTrue(texts(settings.listView).containsAll(listOf(main.getString(R.string.preferences_title_rewind), main.getString(R.string.preferences_title_snooze_timer))))

        settings.tapRow(main.getString(R.string.alarm_time_pref_key)).apply {
            dialog!!.findViewById<TimePicker>(R.id.alarm_time_edit_preferences).apply { hour = 7; minute = 30 }
            ok()
        }
        // The time is stored as minutes since midnight: 7 × 60 + 30 = 450. The default of -1 makes
        // a missing key fail.
        assertEquals(7 * 60 + 30, preferences.getInt(main.getString(R.string.alarm_time_pref_key), -1))

        settings.tapRow(main.getString(R.string.player_snooze_timer_pref_key)).apply {
            dialog!!.findViewById<NumberPicker>(R.id.preferences_number_picker).value = 20
            ok()
        }
        assertEquals(20, preferences.getInt(main.getString(R.string.player_snooze_timer_pref_key), 0))

        // The privacy policy's page, shipped in the app's assets.
        val web = settings.tapRow("privacy_policy_pref_key").dialog!!.findViewById<WebView>(R.id.webview)
        // The shadow only records the URL that was passed to loadUrl. Nothing is rendered.
        val url = shadowOf(web).lastLoadedUrl
        assertEquals("file:///android_asset/privacy.html", url)
        // Removing the prefix leaves privacy.html, which is opened from the app's assets. This
        // shows that the page exists and holds the heading text.
        assertTrue(app.assets.open(url.removePrefix("file:///android_asset/")).reader().readText().contains("Privacy policy"))
    }

    @Test
    fun anAlarmSetInSettingsFiresAndItsScreenPlaysTheChosenEpisode() {
        // A downloaded episode to choose, downloaded from the app.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The active network is given the validated capability before the download is asked for.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Episode 10101 of podcast 101 is the one checked below in the repository and in the
        // stored alarm episode.
        main.downloadEpisode(10101, 101)
        val download = waitFor("the download service's start") {
            // nextStartedService takes recorded intents off one at a time. Any service intent that
            // comes before the download service's intent is consumed and dropped.
            generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == MyTunerPlayerDownloadService::class.java.name }
        }
        // Robolectric does not run a started service by itself, so the test builds the service
        // from the captured intent and delivers start id 1.
        val service = Robolectric.buildService(MyTunerPlayerDownloadService::class.java, download).create().startCommand(0, 1)
        // takeIf turns false into null, so the wait keeps polling until the episode is downloaded.
        waitFor("the download") { DownloadRepository.getInstance(app).isEpisodeDownloaded(10101).takeIf { it } }

        // The alarm on, on Mondays at 7:30, playing the downloaded episode.
        val settings = openSettings()
        settings.findPreference<SwitchPreferenceCompat>(main.getString(R.string.is_alarm_turned_on_pref_key))!!.isChecked = true
        settings.findPreference<MultiSelectListPreference>(main.getString(R.string.alarm_repead_days_pref_key))!!.values = setOf(Calendar.MONDAY.toString())
        // Day, switch and time are set directly on the preferences. Only the episode goes through
        // its dialog. Monday is stored as the string of Calendar.MONDAY, and 450 means 7:30.
        settings.findPreference<TimePreference>(main.getString(R.string.alarm_time_pref_key))!!.time = 7 * 60 + 30
        settings.tapRow(main.getString(R.string.alarm_episode_id_pref_key)).apply {
            val list = dialog!!.findViewById<ListView>(R.id.lv_episodes_preferences_episode_list_dialog)
            // The list holds two entries: the downloaded episode at position 1, after one other
            // entry at position 0.
            waitFor("the downloaded episode") { list.adapter.count.takeIf { it == 2 } }
            assertEquals("Markets open higher", list.adapter.getItem(1))
            list.performItemClick(null, 1, 1)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(10101L, preferences.getLong(main.getString(R.string.alarm_episode_id_pref_key), 0))

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single fails unless exactly one scheduled alarm carries the start action, read from the
        // saved intent of its PendingIntent.
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == "AlarmScheduler.ACTION_ALARM_START" }
        Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }.let {
            // The trigger time is read in the default time zone, and it must land on a Monday at
            // 7:30.
            assertEquals(listOf(Calendar.MONDAY, 7, 30), listOf(it.get(Calendar.DAY_OF_WEEK), it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)))
        }

        // First the reminder shows, then the alarm goes off, takes the reminder away, and its
        // screen opens and plays the episode through the player service.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        alarms.fireAlarm(alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == "AlarmScheduler.ACTION_ALARM_NOTIF_SHOW" })
        // The reminder is notification 3. Its title must contain the alarm time.
        assertTrue(shadowOf(waitFor("the reminder") { notifications.getNotification(3) }).contentTitle.contains("7:30"))
        // The recorder is set up before the alarm fires. Otherwise the brief play could end before
        // anything is watching.
        val playingTitle = recordPlaying()
        alarms.fireAlarm(alarm)
        // The alarm's activity start is only recorded, so the screen is built from that intent.
        val opened = waitFor("the alarm screen") {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == AlarmActivity::class.java.name }
        }
        val screen = Robolectric.buildActivity(AlarmActivity::class.java, opened).setup().get()
        // The screen fills in the title later, so the test polls for it instead of reading it
        // once.
        waitFor("the episode's title") { screen.findViewById<TextView>(R.id.tv_title).text.toString().takeIf { it == "Markets open higher" } }
        assertEquals("Morning Briefing", screen.findViewById<TextView>(R.id.tv_subtitle).text.toString())
        // When the alarm goes off, the reminder from the earlier alarm is gone.
        assertEquals(null, notifications.getNotification(3))
        assertEquals("Markets open higher", playingTitle())
        // The download service was started by hand, so it is destroyed by hand.
        service.destroy()
    }

    @Test
    fun withNoEpisodeChosenTheAlarmScreenPlaysTheLastHeardOne() {
        // What hearing an episode leaves behind; the alarm's episode stays "last heard episode" (0).
        PreferencesHelper.getInstance(app).apply {
            setLastPlayedEpisodePodcastId(101)
            // This is episode 10102 of podcast 101, the same podcast as the episode downloaded
            // above.
            setLastPlayedEpisodeId(10102)
        }
        val playingTitle = recordPlaying()
        // The activity is built without an intent. Nothing has been stored for the alarm's
        // episode, so the screen falls back to the last heard episode.
        val screen = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        waitFor("the episode's title") { screen.findViewById<TextView>(R.id.tv_title).text.toString().takeIf { it == "Storm season begins" } }
        assertEquals("Storm season begins", playingTitle())
    }
}
