/*
 * Schedules weekly alarms through AlarmManager broadcasts that come back to this same receiver,
 * and reacts to them. scheduleWeeklyAlarms walks the seven Calendar week days, and for each day
 * scheduleAlarm either sets two exact wake-up broadcasts (the alarm itself and an earlier heads-up
 * notification) or cancels them. onReceive dispatches on the action. The alarm broadcast opens
 * AlarmActivity and re-arms the same day a week later. The heads-up broadcast posts a notification
 * with a dismiss action, and that action cancels the pending alarm and re-arms it for the
 * following week. Each day's pending intents are keyed by an offset plus the week day, and all
 * alarm notifications share id 3.
 */
package com.garlano.mytuner_podcasts_android.util

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.ui.alarm.AlarmActivity
import java.util.Calendar

class AlarmScheduler : BroadcastReceiver() {

    companion object {

        @JvmField
        val TAG = AlarmScheduler::class.simpleName

        private const val EXTRA_CALENDAR = "AlarmScheduler.EXTRA_CALENDAR"
        private const val EXTRA_WEEK_DAY = "AlarmScheduler.EXTRA_WEEK_DAY"
        private const val EXTRA_CANCEL = "AlarmScheduler.EXTRA_CANCEL"

        private const val ACTION_ALARM_START = "AlarmScheduler.ACTION_ALARM_START"
        private const val ACTION_ALARM_NOTIF_SHOW = "AlarmScheduler.ACTION_ALARM_NOTIF_SHOW"
        private const val ACTION_ALARM_NOTIF_DISMISS = "AlarmScheduler.ACTION_ALARM_NOTIF_DISMISS"

        /**
         * Request codes are offset plus week day (1 to 7), so the alarm and heads-up pending
         * intents of one day never collide and each day has its own slot that FLAG_CANCEL_CURRENT
         * replaces.
         */
        private const val ALARM_REQUEST_CODE_OFFSET = 4096
        private const val NOTIF_REQUEST_CODE_OFFSET = 8192

        /**
         * Default for a missing week-day extra; onReceive skips rescheduling when it sees it.
         */
        private const val NO_EXTRA_VALUE = -1

        /**
         * selectedWeekDays holds Calendar DAY_OF_WEEK numbers as strings ("1" for Sunday through
         * "7" for Saturday); a day not in the set, or every day when enabled is false, is
         * cancelled rather than scheduled.
         */
        fun scheduleWeeklyAlarms(
            context: Context,
            selectedWeekDays: Set<String>,
            hour: Int,
            minute: Int,
            enabled: Boolean
        ) {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            // Seconds and milliseconds are zeroed so the alarm fires exactly on the minute.
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            for (i in 1..7) {
                Log.d(TAG, i.toString())
                // The shared calendar moves to day i of the current week; scheduleAlarm clones it,
                // so its own week shift does not carry into the next day. Example: on a Wednesday
                // at 10:00, Monday 08:00 is already past and goes to next Monday, while Friday
                // 08:00 stays in this week.
                calendar.set(Calendar.DAY_OF_WEEK, i)
                scheduleAlarm(context, i, calendar, cancel = !selectedWeekDays.contains(i.toString()) || !enabled)
            }
        }

        private fun scheduleAlarm(
            context: Context,
            weekDay: Int,
            calendar: Calendar,
            nextWeek: Boolean = false,
            cancel: Boolean = false
        ) {
            val now = Calendar.getInstance()
            val alarmCalendar = calendar.clone() as Calendar
            // Either nextWeek or a time already past moves the alarm one week ahead; both together
            // still add only one week.
            if (nextWeek || alarmCalendar.before(now)) {
                alarmCalendar.add(Calendar.WEEK_OF_YEAR, 1)
            }

            val notificationCalendar = alarmCalendar.clone() as Calendar
            // The heads-up aims one hour before the alarm, and if that moment has passed it falls
            // back to nine minutes before. Example: an 08:00 alarm set at 07:30 gives 07:00, which
            // is past, so the heads-up becomes 07:51.
            notificationCalendar.add(Calendar.HOUR_OF_DAY, -1)
            if (notificationCalendar.before(now)) {
                notificationCalendar.add(Calendar.HOUR_OF_DAY, 1)
                notificationCalendar.add(Calendar.MINUTE, -9)
            }

            val alarmIntent =
                Intent(context, AlarmScheduler::class.java).apply {
                    action = ACTION_ALARM_START
                    putExtra(EXTRA_WEEK_DAY, weekDay)
                    // Calendar is Serializable, so the alarm time travels in the intent and
                    // onReceive re-arms the same slot from it.
                    putExtra(EXTRA_CALENDAR, alarmCalendar)
                    putExtra(EXTRA_CANCEL, cancel)
                }
            val alarmPendingIntent =
                PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE_OFFSET + weekDay, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            val notifIntent =
                Intent(context, AlarmScheduler::class.java).apply {
                    action = ACTION_ALARM_NOTIF_SHOW
                    putExtra(EXTRA_WEEK_DAY, weekDay)
                    putExtra(EXTRA_CALENDAR, alarmCalendar)
                    putExtra(EXTRA_CANCEL, cancel)
                }
            val notifPendingIntent =
                PendingIntent.getBroadcast(context, NOTIF_REQUEST_CODE_OFFSET + weekDay, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling also hides the shared notification, whichever day posted it.
            if (cancel) {
                alarmManager.cancel(alarmPendingIntent)
                alarmManager.cancel(notifPendingIntent)
                dismissNotification(context)
            } else {
                // RTC_WAKEUP with setExact triggers at the wall-clock time and wakes the device
                // for it.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmCalendar.timeInMillis, alarmPendingIntent)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, notificationCalendar.timeInMillis, notifPendingIntent)
            }
        }

        /**
         * Rebuilds the day's two pending intents only to cancel them; the calendar just fills the
         * extras.
         */
        private fun cancelAlarm(context: Context, weekDay: Int, calendar: Calendar) {
            scheduleAlarm(context, weekDay, calendar, cancel = true)
        }

        private fun showAlarmNotification(context: Context, weekDay: Int, calendar: Calendar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(context)
            }
            val timeFormat = DateFormat.getTimeFormat(context)

            // The channel id must match the one createNotificationChannel registers.
            val builder = NotificationCompat.Builder(context, "com.garlano.mytuner_podcasts_android.alarm_channel")
                .apply {
                    setSmallIcon(R.drawable.ic_player_alarm)
                    setContentTitle(
                        context.getString(
                            R.string.alarm_schedulre_notification_title,
                            timeFormat.format(calendar.time)
                        )
                    )
                }

            // The dismiss action uses the bare week day as request code, apart from both offset
            // ranges, and carries the shown calendar back so the receiver can re-arm from it.
            val notifPendingIntent = PendingIntent.getBroadcast(
                context,
                weekDay,
                Intent(context, AlarmScheduler::class.java).apply {
                    action = ACTION_ALARM_NOTIF_DISMISS
                    putExtra(EXTRA_WEEK_DAY, weekDay)
                    putExtra(EXTRA_CALENDAR, calendar)
                },
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            builder.addAction(0, context.getString(R.string.alarm_schedulre_notification_dismiss_button), notifPendingIntent)

            with(NotificationManagerCompat.from(context)) {
                // The fixed id 3 makes a later heads-up replace the current one, and
                // dismissNotification clears it by the same id.
                notify(3, builder.build())
            }
        }

        private fun dismissNotification(context: Context) {
            with(NotificationManagerCompat.from(context)) {
                cancel(3)
            }
        }

        @RequiresApi(Build.VERSION_CODES.O)
        private fun createNotificationChannel(context: Context) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The channel is created only when the manager does not already have one with this id.
            if (notificationManager.getNotificationChannel("com.garlano.mytuner_podcasts_android.alarm_channel") == null) {
                val name = context.getString(R.string.channel_name_alarm)
                val descriptionText = context.getString(R.string.channel_description_alarm)
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel("com.garlano.mytuner_podcasts_android.alarm_channel", name, importance).apply {
                    description = descriptionText
                    enableVibration(true)
                    vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                }

                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val weekDay = intent.getIntExtra(EXTRA_WEEK_DAY, NO_EXTRA_VALUE)
        // Every intent built in this class sets EXTRA_CALENDAR, which this cast depends on.
        val calendar = intent.getSerializableExtra(EXTRA_CALENDAR) as Calendar
        val cancel = intent.getBooleanExtra(EXTRA_CANCEL, false)

        when (intent.action) {
            ACTION_ALARM_START -> {
                // Remove the alarm notification before showing the AlarmActivity.
                dismissNotification(context)
                val intent = Intent(context, AlarmActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)

                // scheduleAlarm adds the week itself when the stored alarm time lies before now.
                if (weekDay != NO_EXTRA_VALUE) {
                    // Every time the alarm rings, we schedule the same alarm for the same day of next week.
                    scheduleAlarm(context, weekDay, calendar)
                }
            }
            ACTION_ALARM_NOTIF_SHOW -> {
                // The cancel extra set during scheduling decides whether the heads-up appears or
                // the notification is cleared.
                if (cancel) {
                    dismissNotification(context)
                } else {
                    showAlarmNotification(context, weekDay, calendar)
                }
            }
            ACTION_ALARM_NOTIF_DISMISS -> {
                dismissNotification(context)
                // When a notification is dismissed, we have to cancel the corresponding ringing alarm.
                cancelAlarm(context, weekDay, calendar)

                if (weekDay != NO_EXTRA_VALUE) {
                    // And schedule the same alarm for next week.
                    scheduleAlarm(context, weekDay, calendar, nextWeek = true)
                }
            }
        }
    }
}
