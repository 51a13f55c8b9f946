/*
 * Builds the player's notifications and cancels them by id; posting is left to the caller, using
 * PLAYER_NOTIFICATION_ID or SLEEP_TIMER_NOTIFICATION_ID. Both share one low-importance channel,
 * created on demand on Android O and later. Transport buttons, the cancel button and swipe-away
 * all send media-button intents to the session. A tap on a notification reopens the app's launch
 * activity.
 */
package com.garlano.mytuner_podcasts_android.services.player.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService

/**
 * Builds the player's media notification (id 1, with transport buttons sent to the session as
 * media buttons) and the sleep timer's notification (id 2).
 */
class MediaNotificationManager(private val service: PodcastPlayerMediaBrowserService) {

    val notificationManager: NotificationManager =
        service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Each action is built once and holds a media-button PendingIntent for its playback action.
     */
    private val playAction = action(R.drawable.exo_notification_play, R.string.player_notification_play, PlaybackStateCompat.ACTION_PLAY)
    private val pauseAction = action(R.drawable.exo_notification_pause, R.string.player_notification_pause, PlaybackStateCompat.ACTION_PAUSE)
    private val nextAction = action(R.drawable.exo_notification_next, R.string.player_notification_next, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
    private val previousAction = action(R.drawable.exo_notification_previous, R.string.player_notification_previous, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)

    private fun action(icon: Int, title: Int, action: Long) = NotificationCompat.Action(
        icon, service.getString(title), MediaButtonReceiver.buildMediaButtonPendingIntent(service, action)
    )

    fun onDestroy() {
        notificationManager.cancel(PLAYER_NOTIFICATION_ID)
        removeSleepTimerNotification()
    }

    fun getMediaNotification(
        metadata: MediaMetadataCompat,
        state: PlaybackStateCompat,
        token: MediaSessionCompat.Token,
        image: Bitmap?
    ): Notification {
        // On Android O and later the channel must exist before the notification is posted.
        createChannel()
        val isPlaying = state.state == PlaybackStateCompat.STATE_PLAYING
        val description = metadata.description
        // The actions are added as previous, play or pause, then next, which are indexes 0, 1 and
        // 2 shown in the compact view. Swiping the notification away and its cancel button both
        // send STOP.
        return NotificationCompat.Builder(service, CHANNEL_ID)
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(token)
                    .setShowActionsInCompactView(0, 1, 2)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP))
            )
            .setSmallIcon(R.drawable.exo_notification_small_icon)
            .setContentTitle(description.title)
            .setContentText(description.subtitle)
            .setSubText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM))
            .setLargeIcon(image)
            .setContentIntent(createContentIntent())
            .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(previousAction)
            .addAction(if (isPlaying) pauseAction else playAction)
            .addAction(nextAction)
            .build()
    }

    /**
     * The minutes are formatted into the notification text.
     */
    fun getSleepTimerNotification(minutes: Long): Notification {
        createChannel()
        return NotificationCompat.Builder(service, CHANNEL_ID)
            .setSmallIcon(R.drawable.exo_notification_small_icon)
            .setContentTitle(service.getString(R.string.player_sleep_timer_notification_title))
            .setContentText(service.getString(R.string.player_sleep_timer_notification_text, minutes))
            .setContentIntent(createContentIntent())
            .build()
    }

    fun removeSleepTimerNotification() {
        notificationManager.cancel(SLEEP_TIMER_NOTIFICATION_ID)
    }

    /** A tap opens the app where it is. */
    private fun createContentIntent(): PendingIntent? =
        service.packageManager.getLaunchIntentForPackage(service.packageName)?.let {
            // FLAG_ACTIVITY_SINGLE_TOP reuses the activity when it is already on top instead of
            // stacking a new one.
            it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code.
            PendingIntent.getActivity(service, REQUEST_CODE, it, PendingIntent.FLAG_UPDATE_CURRENT)
        }

    private fun createChannel() {
        // The channel is created only once; later calls find it and skip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(CHANNEL_ID, service.getString(R.string.channel_name_player), NotificationManager.IMPORTANCE_LOW)
            channel.description = service.getString(R.string.channel_description_player)
            notificationManager.createNotificationChannel(channel)
        }
    }

    companion object {
        private const val CHANNEL_ID = "com.garlano.mytuner_podcasts_android.player_channel"
        /**
         * The two ids keep the player and sleep timer notifications separate, so cancelling one
         * leaves the other.
         */
        const val PLAYER_NOTIFICATION_ID = 1
        const val SLEEP_TIMER_NOTIFICATION_ID = 2
        private const val REQUEST_CODE = 502
    }
}
