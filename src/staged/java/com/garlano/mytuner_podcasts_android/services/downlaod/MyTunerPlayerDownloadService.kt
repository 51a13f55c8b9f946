package com.garlano.mytuner_podcasts_android.services.downlaod

import android.app.Notification
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.ui.DownloadNotificationUtil
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util

class MyTunerPlayerDownloadService : DownloadService(notificationIdBase, 1000L, channelId, R.string.exo_download_notification_channel_name) {

    override fun getDownloadManager(): DownloadManager? = MyTunerPodcastApp.getInstance().downloadManager

    /**
     * Any network type is accepted; the two false flags leave the other requirements off.
     */
    override fun getRequirements(): Requirements = Requirements(Requirements.NETWORK_TYPE_ANY, false, false)

    /**
     * No scheduler below API 21, so requirement-based restarts are left to the framework there.
     */
    override fun getScheduler(): PlatformScheduler? = if (Util.SDK_INT >= 21) PlatformScheduler(this, schedulerJobId) else null

    /**
     * The first task's data is shown first, then a "next" label and the rest numbered from 1, one
     * per line; task data is read as UTF-8 text.
     */
    override fun getForegroundNotification(taskStates: Array<out DownloadManager.TaskState>): Notification {

        var descrip = ""
        var count = 0
        for (task in taskStates) {
            if (count == 0) {
                descrip += Util.fromUtf8Bytes(task.action.data)
                descrip += "\n"
                val str = getString(R.string.notification_label_next) + ":"
                descrip += str
                count++
            } else {
                descrip += ("$count" + "º - ")
                descrip += Util.fromUtf8Bytes(task.action.data)
                count++
            }
            descrip += "\n"
        }

        return DownloadNotificationUtil
                .buildProgressNotification(
                        this,
                        R.drawable.exo_controls_play,
                        channelId,
                        null,
                        descrip,
                        taskStates
                )
    }

    /**
     * taskState is dereferenced with !!, so a null argument throws.
     */
    override fun onTaskStateChanged(taskState: DownloadManager.TaskState?) {
        taskState!!.run {

            // Remove actions raise no notification.
            if (action.isRemoveAction) {
                return
            }

            // Only completed and failed tasks get their own notification; other states rely on the
            // foreground notification.
            val notification = when(state) {
                DownloadManager.TaskState.STATE_COMPLETED -> {
                    DownloadNotificationUtil.a(
                            this@MyTunerPlayerDownloadService,
                            R.drawable.exo_controls_play,
                            channelId,
                            null,
                            Util.fromUtf8Bytes(action.data)
                    )
                }

                DownloadManager.TaskState.STATE_FAILED -> {
                    DownloadNotificationUtil.b(
                            this@MyTunerPlayerDownloadService,
                            R.drawable.exo_controls_play,
                            channelId,
                            null,
                            Util.fromUtf8Bytes(action.data)
                    )
                }

                else ->  null
            }

            if (notification != null)
                // Ids start above notificationIdBase so each task keeps a separate notification
                // from the foreground one.
                NotificationUtil.setNotification(
                        this@MyTunerPlayerDownloadService,
                        notificationIdBase + 1 + taskId,
                        notification
                )

        }
    }

    companion object {
        private var channelId: String = "com.garlano.mytuner_podcasts_android.exoplayer_download_channel"
        private var schedulerJobId = 1
        private var notificationIdBase = 10
    }
}
