package com.garlano.mytuner_podcasts_android.services.downlaod

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.google.android.exoplayer2.offline.ActionFile
import com.google.android.exoplayer2.offline.DownloadAction
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.offline.h_2
import com.google.android.exoplayer2.util.y
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.r0

/**
 * Keeps a map of episode id to download action, persists it to the action file on a background
 * thread, and reports each state change to DownloadRepository.
 */
class MyTunerPlayerDownloadTracker(context: Context, file: File, vararg deserializers: DownloadAction.Deserializer) : DownloadManager.Listener, CoroutineScope {
    private val context: Context
    private val job: Job = Job()
    private val mainRepository: MainRepository = MainRepository.getInstance(MyTunerPodcastApp.getInstance())
    private val actionFile: ActionFile
    private val trackedDownloadActions: HashMap<String, DownloadAction>
    private val listeners: CopyOnWriteArraySet<Listener>
    private var actionFileWriteHandler: Handler
    private val actionFileWriteThread: HandlerThread
    override val coroutineContext: CoroutineContext
        get() = r0.c().plus(job)

    fun isDownloaded(episode_id: String): Boolean {
        return trackedDownloadActions.containsKey(episode_id)
    }

    override fun onInitialized(downloadManager: DownloadManager) {
        DownloadRepository.getInstance(MyTunerPodcastApp.getInstance()).downloadManager =
            downloadManager
    }

    override fun onIdle(downloadManager: DownloadManager) {}

    override fun onTaskStateChanged(downloadManager: DownloadManager, taskState: DownloadManager.TaskState) {
        val action = taskState.b
        // 0 queued, 1 started, 2 completed, 3 canceled, 4 failed
        when (taskState.c) {
            // Each state uses action.f as the episode id and parses it with toLong. A non-numeric
            // id throws here, in the listener callback, outside any try.
            0 -> if (action is h_2) {
                val downloadId = action.f
                if (downloadId != null) {
                    DownloadRepository.getInstance(mainRepository.app)
                        .onDownloadAdded(downloadId.toLong())
                }
            }
            1 -> if (action is h_2) {
                val downloadId = action.f
                if (downloadId != null) {
                    DownloadRepository.getInstance(MyTunerPodcastApp.getInstance()).setTaskId(
                        downloadId.toLong(),
                        taskState.a
                    )
                    DownloadRepository.getInstance(MyTunerPodcastApp.getInstance())
                        .onDownloadStarted(
                            downloadId.toLong()
                        )
                }
            }
            // A completed remove action means the episode was deleted and its entry is dropped. A
            // completed download keeps its entry and goes to downloadFinishAction.
            2 -> if (action.d) {
                removeAction(action)
            } else {
                downloadFinishAction(action)
            }
            3 -> {
                removeAction(action)
            }
            // A failed remove action leaves the entry in place. Only a failed download drops it,
            // so the episode can be downloaded again.
            4 -> if (!action.d) {
                removeAction(action)
            }
            else -> {}
        }
    }

    private fun downloadFinishAction(action: DownloadAction) {
        if (action is h_2) {
            val downloadId = action.f
            if (downloadId != null) {
                // This runs on the coroutine context's dispatcher. Any failure, including one from
                // the broadcast, is swallowed, so nothing is reported for that download.
                launch {
                    try {
                        mainRepository.deleteDownloadedEpisode(downloadId.toLong())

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
        }
    }

    interface Listener {
        fun onTrackedStatesChanged()
    }

    init {
        // Only the application context is held, since the tracker outlives any single screen.
        this.context = context.applicationContext
        this.actionFile = ActionFile(file)
        trackedDownloadActions = HashMap()
        listeners = CopyOnWriteArraySet()
        actionFileWriteThread = HandlerThread("DownloadTrackerThread")
        actionFileWriteThread.start()
        actionFileWriteHandler = Handler(actionFileWriteThread.looper)
        try {
            // Only h_2 actions with a non-null id are loaded back. If the file can't be read, the
            // tracker starts with an empty map.
            for (action in this.actionFile.load(*deserializers)) {
                if (action is h_2) {
                    val downloadId = action.f
                    if (downloadId != null) {
                        trackedDownloadActions[downloadId] = action
                    }
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "Failed to load tracked actions", e)
        }
    }

    fun startDownload(
        episode_id: Long,
        podcast_id: Long,
        notification_title: String,
        uri: Uri
    ) {
        val string_id = episode_id.toString()

        // An id already in the map is never queued again, and that includes a download still in
        // progress, not just a finished one.
        if (!isDownloaded(string_id)) {
            Log.e("DOWNLOAD", "started downloading")

            val action = h_2(
                uri,
                false,
                y.c(notification_title),
                string_id
            )

            // The action goes into the map before addAction, so the state handed to listeners and
            // written to the file already holds it.
            trackedDownloadActions[string_id] = action
            addAction(action)
            startServiceWithAction(action)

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
        // The values are copied on the calling thread, so the write thread stores the map as it
        // was at this moment, not as it is later.
        val trackedActions = trackedDownloadActions.values.toTypedArray()
        // Writes are posted to one HandlerThread, so they run one at a time and in order, and the
        // last post decides what the file holds.
        actionFileWriteHandler.post {
            try {
                actionFile.store(*trackedActions)
            } catch (e: IOException) {
                Log.e(TAG, "Failed to store tracked actions", e)
            }
        }
    }

    fun startDelete(episode_id: String, notification_title: String, uri: Uri) {
        // A delete is only sent for a tracked id. The map entry is dropped later, when the remove
        // action completes.
        if (isDownloaded(episode_id)) {
            startServiceWithAction(
                h_2(
                    uri,
                    true,
                    y.c(notification_title),
                    episode_id
                )
            )
        }
    }

    private fun addAction(action: DownloadAction) {
        if (action is h_2) {
            val downloadId = action.f
            if (downloadId != null) {
                handleTrackedDownloadStatesChanged()
                launch {
                    try {
                        DownloadRepository.getInstance(mainRepository.app)
                            .onDownloadAdded(downloadId.toLong())
                    } catch (ignore: Throwable) {

                    }
                }
            }
        }
    }

    private fun removeAction(action: DownloadAction) {
        if (action is h_2) {
            val downloadId = action.f
            if (downloadId != null) {
                // Only an entry that was really removed triggers the file write and
                // onDownloadRemoved. A repeated cancel or fail for the same id does nothing.
                if (trackedDownloadActions.remove(downloadId) != null) {
                    handleTrackedDownloadStatesChanged()
                    launch {
                        try {
                            DownloadRepository.getInstance(mainRepository.app)
                                .onDownloadRemoved(downloadId.toLong())
                        } catch (ignore: Throwable) {}
                    }
                }
            }
        }
    }


    private fun startServiceWithAction(action: DownloadAction) {
        // An IllegalStateException here is ignored, so the action may not reach the service even
        // though it is already tracked and stored.
        try {
            DownloadService.startWithAction(
                context,
                MyTunerPlayerDownloadService::class.java,
                action,  /* foreground= */
                true
            )
        } catch (e: IllegalStateException) {
            /* Do nothing. */
        }

    }

    companion object {
        private val TAG = MyTunerPlayerDownloadTracker::class.simpleName
    }


}
