/*
 * Mirrors the download manager's podcast episode downloads in a map from episode id string to
 * DownloadRequest. The map is seeded in init from the manager's download index and changes as
 * downloads are started, fail or are removed. startDownload and startDelete send add and remove
 * intents to MyTunerPlayerDownloadService, and the manager reports back through the
 * DownloadManager.Listener callbacks. Each change reaches DownloadRepository as a Long id, along
 * with broadcasts from BroadcastSenderManager, several of them on IO coroutines under one shared
 * Job. Objects in the listeners set are notified after addAction and after removeAction drops an
 * entry.
 */
package com.garlano.mytuner_podcasts_android.services.downlaod

import android.content.Context
import android.net.Uri
import android.content.Intent
import android.util.Log
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.util.Util
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Keeps a map of episode id to download request, read back from the download manager's own index,
 * and reports each state change to DownloadRepository.
 */
class MyTunerPlayerDownloadTracker(context: Context, downloadManager: DownloadManager) : DownloadManager.Listener, CoroutineScope {
    private val context: Context
    /**
     * Every coroutine launched here runs on Dispatchers.IO under this single Job, so cancelling it
     * would cancel all pending repository updates and broadcasts together.
     */
    private val job: Job = Job()
    private val mainRepository: MainRepository = MainRepository.getInstance(MyTunerPodcastApp.getInstance())
    /**
     * Keys are request ids, which startDownload sets to the episode id written in decimal. For
     * example, episode 42 is stored under "42".
     */
    private val trackedDownloadActions: HashMap<String, DownloadRequest>
    /**
     * A CopyOnWriteArraySet lets handleTrackedDownloadStatesChanged iterate over a snapshot even
     * if the set changes during the loop.
     */
    private val listeners: CopyOnWriteArraySet<Listener>
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO.plus(job)

    /**
     * This is true as soon as startDownload records the request, before any bytes arrive. It stays
     * true for completed and in-progress downloads, and only turns false once removeAction drops
     * the entry.
     */
    fun isDownloaded(episode_id: String): Boolean {
        return trackedDownloadActions.containsKey(episode_id)
    }

    /**
     * The manager is handed to the DownloadRepository singleton once it reports that it is
     * initialized.
     */
    override fun onInitialized(downloadManager: DownloadManager) {
        DownloadRepository.getInstance(MyTunerPodcastApp.getInstance()).downloadManager =
            downloadManager
    }

    override fun onIdle(downloadManager: DownloadManager) {}

    override fun onDownloadChanged(downloadManager: DownloadManager, taskState: Download, finalException: Exception?) {
        val action = taskState.request
        when (taskState.state) {
            // Each state uses the request id as the episode id and parses it with toLong. A
            // non-numeric id throws here, in the listener callback, outside any try.
            Download.STATE_QUEUED -> {
                // Queued and downloading states call the repository directly on the callback
                // thread. Completed and failed states go through helpers that launch coroutines.
                val downloadId = action.id
                DownloadRepository.getInstance(mainRepository.app)
                    .onDownloadAdded(downloadId.toLong())
            }
            Download.STATE_DOWNLOADING -> {
                val downloadId = action.id
                DownloadRepository.getInstance(MyTunerPodcastApp.getInstance())
                    .onDownloadStarted(
                        downloadId.toLong()
                    )
            }
            // A completed download keeps its entry and goes to downloadFinishAction.
            Download.STATE_COMPLETED -> downloadFinishAction(action)
            // Only a failed download drops its entry, so the episode can be downloaded again.
            Download.STATE_FAILED -> removeAction(action)
            else -> {}
        }
    }

    // A removed (deleted or cancelled) download drops its entry.
    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) = removeAction(download.request)

    /**
     * The repository update comes before the broadcast. Because any Throwable is caught, an
     * exception from onDownloadFinished or from toLong means no completed broadcast is sent and
     * nothing is logged.
     */
    private fun downloadFinishAction(action: DownloadRequest) {
        val downloadId = action.id
        launch {
            try {
                DownloadRepository.getInstance(mainRepository.app).onDownloadFinished(downloadId.toLong())

                val broadcastSenderManager = BroadcastSenderManager.getInstance()
                broadcastSenderManager.sendBroadcast(
                    broadcastSenderManager.createDownloadCompletedIntent(
                        downloadId.toLong()
                    ), context
                )
            } catch (ignore: Throwable) {

            }
        }
    }

    /**
     * onTrackedStatesChanged carries no arguments, so an implementation has to call isDownloaded
     * to learn which episode changed.
     */
    interface Listener {
        fun onTrackedStatesChanged()
    }

    init {
        // Only the application context is kept, and it is the one used by every intent and
        // broadcast below.
        this.context = context.applicationContext
        trackedDownloadActions = HashMap()
        listeners = CopyOnWriteArraySet()
        try {
            // Downloads that have not failed are loaded back. If the index can't be read, the
            // tracker starts with an empty map.
            downloadManager.downloadIndex.getDownloads().use { cursor ->
                while (cursor.moveToNext()) {
                    if (cursor.download.state != Download.STATE_FAILED) {
                        trackedDownloadActions[cursor.download.request.id] = cursor.download.request
                    }
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "Failed to load tracked actions", e)
        }
    }

    /**
     * If the id is already tracked, the call does nothing and sends no intent or broadcast.
     * Otherwise, the request uses the id string as both download id and cache key. It stores the
     * title as UTF-8 bytes, which removeAction decodes again for the deleted broadcast.
     */
    fun startDownload(
        episode_id: Long,
        podcast_id: Long,
        notification_title: String,
        uri: Uri
    ) {
        val string_id = episode_id.toString()

        if (!isDownloaded(string_id)) {
            Log.e("DOWNLOAD", "started downloading")

            val action = DownloadRequest.Builder(string_id, uri)
                .setCustomCacheKey(string_id)
                .setData(Util.getUtf8Bytes(notification_title))
                .build()

            // The entry is written before the service intent, so a second call for the same
            // episode returns early at isDownloaded.
            trackedDownloadActions[string_id] = action
            // The repository hears of the download here, and the STATE_QUEUED callback later
            // reports the same id to onDownloadAdded once more.
            addAction(action)
            startServiceWithAction(DownloadService.buildAddDownloadIntent(context, MyTunerPlayerDownloadService::class.java, action, /* foreground= */ true))

            val broadcastSenderManager = BroadcastSenderManager.getInstance()
            broadcastSenderManager.sendBroadcast(
                broadcastSenderManager.createDownloadStartedIntent(episode_id),
                context
            )
        }
    }

    private fun handleTrackedDownloadStatesChanged() {
        for (listener in listeners) {
            listener.onTrackedStatesChanged()
        }
    }

    /**
     * The entry is not removed here. It is dropped only when the manager calls onDownloadRemoved,
     * so isDownloaded stays true until then.
     */
    fun startDelete(episode_id: String, notification_title: String, uri: Uri) {
        if (isDownloaded(episode_id)) {
            startServiceWithAction(
                DownloadService.buildRemoveDownloadIntent(
                    context,
                    MyTunerPlayerDownloadService::class.java,
                    episode_id,
                    /* foreground= */ true
                )
            )
        }
    }

    /**
     * Listeners are told first and synchronously, while the repository update follows on an IO
     * coroutine with every Throwable swallowed.
     */
    private fun addAction(action: DownloadRequest) {
        val downloadId = action.id
        handleTrackedDownloadStatesChanged()
        launch {
            try {
                DownloadRepository.getInstance(mainRepository.app)
                    .onDownloadAdded(downloadId.toLong())
            } catch (ignore: Throwable) {

            }
        }
    }

    private fun removeAction(action: DownloadRequest) {
        val downloadId = action.id
        // Only an entry that was really removed triggers onDownloadRemoved and the
        // "download-deleted" broadcast. A repeated removal or failure for the same id does nothing.
        if (trackedDownloadActions.remove(downloadId) != null) {
            handleTrackedDownloadStatesChanged()
            launch {
                try {
                    DownloadRepository.getInstance(mainRepository.app)
                        .onDownloadRemoved(downloadId.toLong())
                    val broadcastSenderManager = BroadcastSenderManager.getInstance()
                    // For a request built by startDownload, the decoded data is the notification
                    // title. For one loaded from the index, it is whatever data that request was
                    // stored with.
                    broadcastSenderManager.sendBroadcast(
                        broadcastSenderManager.createDownloadDeletedIntent(downloadId.toLong(), Util.fromUtf8Bytes(action.data)), context
                    )
                } catch (ignore: Throwable) {}
            }
        }
    }


    /**
     * Util.startForegroundService uses startForegroundService on Android 8.0 and later and
     * startService before that. If starting the service throws IllegalStateException, the intent
     * is dropped and nothing is logged.
     */
    private fun startServiceWithAction(action: Intent) {
        try {
            Util.startForegroundService(context, action)
        } catch (e: IllegalStateException) {
            /* Do nothing. */
        }

    }

    companion object {
        private val TAG = MyTunerPlayerDownloadTracker::class.simpleName
    }


}
