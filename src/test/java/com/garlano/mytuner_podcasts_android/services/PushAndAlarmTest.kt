/*
 * Feeds push messages to MyFirebaseMessagingService against a local server, then reads the posted
 * notification and the download state through Robolectric shadows. A second test schedules weekly
 * alarms with AlarmScheduler and inspects AlarmManager's scheduled entries. In the push test, the
 * server URL must be in the default preferences and the device registered before the service is
 * built, so that the service's calls reach that server.
 */
package com.garlano.mytuner_podcasts_android.services

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import androidx.preference.PreferenceManager
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.services.push_notification.MyFirebaseMessagingService
import com.garlano.mytuner_podcasts_android.ui.MainActivity
import com.garlano.mytuner_podcasts_android.util.AlarmScheduler
import com.google.firebase.messaging.RemoteMessage
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StandInServer

@RunWith(RobolectricTestRunner::class)
class PushAndAlarmTest {
    private val app get() = RuntimeEnvironment.getApplication() as MyTunerPodcastApp

    @Test
    fun pushMessageShowsTheNotificationAndDownloadsTheEpisode() {
        // The server is started inside this test, and the finally block stops it even when an
        // assertion fails.
        val server = StandInServer.start()
        try {
            // commit writes synchronously, so the URL is in place before MainRepository registers
            // the device.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MainRepository.SERVER_URL_KEY, server.baseUrl).commit()
            runBlocking { MainRepository.getInstance(app).registerDevice() }
            val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            // All values in the data map are strings; the episode id "10101" is read back later as
            // the Long 10101.
            service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(
                "podcast_id" to "101", "episode_id" to "10101", "podcast_name" to "Morning Briefing", "episode_title" to "Markets open higher")).build())

            // The notification is looked up by id 0. The second push is read at the same id, so it
            // replaces the first.
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(0)
            assertEquals("New episode of Morning Briefing", shadowOf(notification).contentTitle)
            assertEquals("Markets open higher", shadowOf(notification).contentText)
            // savedIntent is the intent inside the content PendingIntent: it opens MainActivity
            // with the episode id as a Long extra.
            val opens = shadowOf(notification.contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, opens.component!!.className)
            assertEquals(10101L, opens.getLongExtra("episode_id", -1))
            // Auto-download is on by default: the episode is fetched from the server and queued.
            val end = System.currentTimeMillis() + 30000
            // The loop polls, advancing the main looper 100 ms per round, until the tracker
            // reports the episode or 30 s of wall time pass.
            while (!app.getDownloadTracker().isDownloaded("10101")) {
                check(System.currentTimeMillis() < end) { "the episode was not queued for download" }
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
                Thread.sleep(20)
            }

            // A push without an episode id still shows its notification, and downloads nothing.
            service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(
                "podcast_id" to "101", "episode_id" to "", "podcast_name" to "Morning Briefing", "episode_title" to "Weekend edition")).build())
            // With an empty episode_id, the notification still shows the second title.
            assertEquals("Weekend edition", shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(0)).contentText)
        } finally {
            server.stop()
        }
    }

    @Test
    fun alarmForTwoDaysSchedulesTwoWeeklyAlarms() {
        // The days "2" and "4" match Calendar.MONDAY and Calendar.WEDNESDAY, which the assertion
        // expects. The alarms are set for 8:30, and true turns them on.
        AlarmScheduler.scheduleWeeklyAlarms(app, setOf("2", "4"), 8, 30, true)

        // Only alarms whose intent carries the start action are counted, so other scheduled alarms
        // do not interfere.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == "AlarmScheduler.ACTION_ALARM_START" }
        val now = System.currentTimeMillis()
        // The days are sorted because the order of scheduledAlarms is not assumed.
        assertEquals(listOf(Calendar.MONDAY, Calendar.WEDNESDAY), alarms.map { alarm ->
            Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }.let { at ->
                assertEquals(8, at.get(Calendar.HOUR_OF_DAY))
                assertEquals(30, at.get(Calendar.MINUTE))
                // The next one of that week day: within a week from now.
                assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + TimeUnit.DAYS.toMillis(7))
                at.get(Calendar.DAY_OF_WEEK)
            }
        }.sorted())
        // RTC_WAKEUP means the alarm is set in wall-clock time and wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarms[0].type)

        // Turning the alarm off cancels them.
        AlarmScheduler.scheduleWeeklyAlarms(app, setOf("2", "4"), 8, 30, false)
        // The check covers all scheduled alarms, not just the filtered ones, so turning the alarm
        // off must leave none at all.
        assertTrue(shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())
    }
}
