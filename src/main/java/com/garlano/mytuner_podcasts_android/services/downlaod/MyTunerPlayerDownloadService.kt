/*
 * Runs the app's downloads as an ExoPlayer download service, using the download manager held by
 * the app instance. The network requirement is set from user preferences each time the manager is
 * fetched. The service builds two kinds of notification. One is an ongoing progress notification
 * that lists the queued downloads by the UTF-8 text stored in each request's data. The other is a
 * separate notification for each download that completes or fails. A platform scheduler is
 * supplied only on API 21 and above.
 */
package com.garlano.mytuner_podcasts_android.services.downlaod

import android.app.Notification
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util

/**
 * The foreground notification uses notificationIdBase (10). Notifications for single downloads use
 * the ids above it.
 */
class MyTunerPlayerDownloadService : DownloadService(notificationIdBase, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, channelId, R.string.exo_download_notification_channel_name, 0) {

    private val notificationHelper by lazy { DownloadNotificationHelper(this, channelId) }

    override fun getDownloadManager(): DownloadManager =
        MyTunerPodcastApp.getInstance().downloadManager.apply { requirements = getRequirements() }

    /**
     * Any network is accepted where the settings allow mobile data, else only an unmetered one
     * (Wi-Fi); charging and idle are not required.
     */
    fun getRequirements(): Requirements = Requirements(
        if (PreferencesHelper.getInstance(application).isMobileDataDownloadAllowed()) Requirements.NETWORK else Requirements.NETWORK_UNMETERED
    )

    /**
     * Below API 21 this returns null, so no scheduler is used.
     */
    override fun getScheduler(): PlatformScheduler? = if (Util.SDK_INT >= 21) PlatformScheduler(this, schedulerJobId) else null

    override fun getForegroundNotification(taskStates: List<Download>): Notification {

        // Example: for downloads whose data decodes to A, B and C, the text is "A", then the
        // next-label followed by ":", then "1º - B", then "2º - C", with each line ending in a
        // newline. An empty list gives empty text.
        var descrip = ""
        var count = 0
        for (task in taskStates) {
            if (count == 0) {
                descrip += Util.fromUtf8Bytes(task.request.data)
                descrip += "\n"
                val str = getString(R.string.notification_label_next) + ":"
                descrip += str
                count++
            } else {
                descrip += ("$count" + "º - ")
                descrip += Util.fromUtf8Bytes(task.request.data)
                count++
            }
            descrip += "\n"
        }

        return notificationHelper
                .buildProgressNotification(
                        this,
                        R.drawable.exo_controls_play,
                        null,
                        descrip,
                        taskStates
                )
    }

    override fun onDownloadChanged(taskState: Download) {
        taskState.run {

            // Removals raise no notification.
            if (state == Download.STATE_REMOVING) {
                // Because run is inline, this return leaves onDownloadChanged itself.
                return
            }

            // Only completed and failed downloads get their own notification. Every other state
            // yields null and shows nothing.
            val notification = when(state) {
                Download.STATE_COMPLETED -> {
                    notificationHelper.buildDownloadCompletedNotification(
                            this@MyTunerPlayerDownloadService,
                            R.drawable.exo_controls_play,
                            null,
                            Util.fromUtf8Bytes(request.data)
                    )
                }

                Download.STATE_FAILED -> {
                    notificationHelper.buildDownloadFailedNotification(
                            this@MyTunerPlayerDownloadService,
                            R.drawable.exo_controls_play,
                            null,
                            Util.fromUtf8Bytes(request.data)
                    )
                }

                else ->  null
            }

            if (notification != null)
                // Each event gets a new id, so it does not replace an earlier one. The first uses
                // 10 + 1 + 0 = 11, then 12, and so on. taskId lives in the companion, so the count
                // is shared by all instances for the life of the process.
                NotificationUtil.setNotification(
                        this@MyTunerPlayerDownloadService,
                        notificationIdBase + 1 + taskId++,
                        notification
                )

        }
    }

    companion object {
        /**
         * The same channel is given to the superclass and to the notification helper.
         */
        private var channelId: String = "com.garlano.mytuner_podcasts_android.exoplayer_download_channel"
        private var schedulerJobId = 1
        private var notificationIdBase = 10
        // Numbers the per-download notifications.
        private var taskId = 0
    }
}
