/*
 * Turns Firebase push messages into podcast episode notifications and, when allowed, automatic
 * episode downloads, and registers refreshed device tokens with the backend. For each incoming
 * message an event is logged first. If push notifications are allowed in preferences, the ids and
 * names are read from the data payload, a notification is posted that reopens MainActivity with
 * those ids, and a download may be started through the app's download tracker. Network work runs
 * in coroutines on Dispatchers.Default under a Job. That Job is created in onCreate and cancelled
 * in onDestroy, so onCreate must run before any launch.
 */
package com.garlano.mytuner_podcasts_android.services.push_notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.ConnectionStatus.Companion.InternetConnection as ConnectionType
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.services.downlaod.MyTunerPlayerDownloadTracker
import com.garlano.mytuner_podcasts_android.ui.MainActivity
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class MyFirebaseMessagingService : FirebaseMessagingService(), CoroutineScope {

    companion object {
        val TAG = MyFirebaseMessagingService::class.java.simpleName
    }

    /**
     * lateinit: reading coroutineContext before onCreate assigns this throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fireBaseServiceJob: Job
    /**
     * Every launch in this class becomes a child of the service Job, so cancelling that Job stops
     * all pending registration and download work at once.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + fireBaseServiceJob

    override fun onCreate() {
        super.onCreate()
        fireBaseServiceJob = Job()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that in-flight backend calls do not outlive the
        // service.
        fireBaseServiceJob.cancel()
        super.onDestroy()
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    /**
     * A null or blank token is neither stored nor sent. A valid token is saved and its submission
     * flag cleared before the network call starts, so the stored state stays correct even if the
     * call never completes.
     */
    private fun sendRegistrationToServer(token: String?) {
        val repository = MainRepository.getInstance(application)
        val prefs = PreferencesHelper.getInstance(application)
        if (!token.isNullOrBlank()) {
            prefs.setFireBaseToken(token)
            prefs.fireBaseTokenSubmission(false)
            launch {
                // Failures are ignored; the token is sent again on the next refresh
                try {
                    repository.registerDeviceToken(token)
                    // Runs only if registerDeviceToken returned without throwing, and sends the
                    // current push permission along with the new registration.
                    repository.updateNotificationPermission(prefs.isPushNotificationAllowed())
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Fetched lazily on the first download and then reused for the lifetime of this service
     * instance.
     */
    private var downloadTracker: MyTunerPlayerDownloadTracker? = null
    private fun startDownload(podcastId: Long, episodeId: Long) {
        val mobileDataAllowed = PreferencesHelper.getInstance(application).isMobileDataDownloadAllowed()
        // On mobile data the episode is only downloaded when the preference allows it
        when (NetworkUtils.getConnectionType(this)) {
            ConnectionType.MOBILE_DATA_CONNECTED -> {
                // On mobile data the download goes ahead only when mobile data downloads are allowed. Without a
                // connection it never starts, and any other connection type proceeds.
                if (!mobileDataAllowed)
                    return
            }
            ConnectionType.NOT_CONNECTED -> {
                return
            }
            else -> {
            }
        }

        if (downloadTracker == null) {
            downloadTracker = MyTunerPodcastApp.getInstance().getDownloadTracker()
        }

        // storeEpisode runs off the main thread. If it returns null, no download starts and no
        // event is logged.
        launch {
            try {
                val repository = MainRepository.getInstance(application)
                // The podcast and the episode are kept locally, so the downloads list can show them.
                repository.storeEpisode(episodeId, podcastId)?.let { downloadInfo ->
                    downloadTracker?.startDownload(
                            episodeId,
                            podcastId,
                            downloadInfo.title ?: "",
                            Uri.parse(
                                    downloadInfo.mediaUrl
                            )
                    )
                    // Logged only after the startDownload call returns, and only for downloads
                    // started from a push.
                    repository.logEvent(
                            "PODCAST_DOWNLOADED",
                            "AUTOMATIC"
                    )
                }
            } catch (e: Throwable) {
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")
        // Logged for every message, before the permission check, so pushes that end up ignored are
        // still counted.
        MainRepository.getInstance(application).logEvent(
                "NOTIFICATION_RECEIVED",
                null
        )

        remoteMessage.data?.let {
            val prefs = PreferencesHelper.getInstance(application)
            Log.d(TAG, "Message data payload: ${remoteMessage.data}")
            // No notification or download happens for any push unless push notifications are allowed.
            if (prefs.isPushNotificationAllowed()) {
                // A missing or non-numeric podcast_id or episode_id becomes -1, which stops the
                // automatic download below but still shows the notification.
                val podcastId = it["podcast_id"]?.toLongOrNull() ?: -1L
                // For example, "42" becomes 42L, while a value of "abc" or an absent key becomes
                // -1L.
                val episodeId = it["episode_id"]?.toLongOrNull() ?: -1L
                val podcastName = it["podcast_name"] ?: ""
                val episodeTitle = it["episode_title"] ?: ""
                // The podcast name is formatted into the title string resource, and the episode
                // title becomes the body text.
                sendNotification(podcastName, episodeTitle, podcastId, episodeId)
                // The download needs auto-download allowed and both ids present; the notification is shown
                // either way.
                if (prefs.isAutoDownloadAllowed() && podcastId >= 0L && episodeId >= 0L)
                    try {
                        startDownload(podcastId, episodeId)
                    } catch (e: NumberFormatException) {
                    }
            }
        }
    }

    private fun sendNotification(
        title: String,
        messageBody: String,
        podcastId: Long,
        episodeId: Long
    ) {
        // If the notification service is unavailable, the cast yields null and nothing is posted.
        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above a notification whose channel does not exist is not shown, so the
            // channel must exist before notify.
            createNotificationChannel(
                    notificationManager,
                    "com.garlano.mytuner_podcasts_android.podcast_episode_push_channel"
            )
        }
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
                NotificationCompat.Builder(
                        this,
                        "com.garlano.mytuner_podcasts_android.podcast_episode_push_channel"
                )
                        .apply {
                            setSmallIcon(R.drawable.placeholder)
                            setContentTitle(getString(R.string.push_notification_title, title))
                            setContentText(messageBody)
                            setAutoCancel(true)
                            setSound(defaultSoundUri)
                            setContentIntent(createContentIntent(podcastId, episodeId))
                        }
        // The fixed id 0 means each new push replaces the previous notification instead of
        // stacking with it.
        notificationManager?.notify(0, notificationBuilder.build())
    }

    private fun createNotificationChannel(
        notificationManager: NotificationManager?,
        channelId: String
    ) {
        // The channel is created only once. Later calls find it and leave its settings alone,
        // including any importance the user changed.
        val chan = notificationManager?.getNotificationChannel(
                "com.garlano.mytuner_podcasts_android.podcast_episode_push_channel"
        )
        if (chan == null && notificationManager != null) {
            val channel = NotificationChannel(
                    "com.garlano.mytuner_podcasts_android.podcast_episode_push_channel",
                    getString(R.string.channel_name_push_notification),
                    NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = getString(R.string.channel_description_push_notification)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * The request code 501 is fixed and FLAG_UPDATE_CURRENT is set, so every call reuses one
     * PendingIntent and overwrites its extras with the latest ids. Tapping the notification
     * therefore opens the most recent episode.
     */
    private fun createContentIntent(podcastId: Long, episodeId: Long): PendingIntent {
        val openAppIntent = Intent(this, MainActivity::class.java).apply {
            putExtra("podcast_id", podcastId)
            putExtra("episode_id", episodeId)
            // With SINGLE_TOP, if MainActivity is already on top it receives the intent through
            // onNewIntent instead of a new instance being created.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        return PendingIntent.getActivity(
                this,
                501,
                openAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

}
