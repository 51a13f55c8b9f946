package com.garlano.mytuner_podcasts_android.managers.download

import android.app.Application
import android.net.Uri
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.data.local.room.LocalRoomDataBase
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline.DownloadPodcastEpisode
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.google.android.exoplayer2.offline.DownloadManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The downloads as the app knows them: one DownloadPodcastEpisode row per episode (added, then
 * marked finished, deleted on removal). The tracker calls it from the download manager's thread
 * and lists ask it while binding, so writes go to an IO coroutine, one at a time in the order they
 * are asked for, and "is downloaded" is answered from the finished ids held in memory.
 */
class DownloadRepository private constructor(private val application: Application) {

    var downloadManager: DownloadManager? = null

    /**
     * A single-thread view of IO means no two writes overlap. So the find-then-insert in
     * onDownloadAdded cannot race another add. SupervisorJob keeps one failed write from
     * cancelling the scope and every later write.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    /**
     * This set is written from the download manager's thread and read on the main thread while
     * lists bind, so it must be concurrent.
     */
    private val finishedEpisodeIds: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    private val dao get() = LocalRoomDataBase.getDatabase(application).getDownloadPodcastEpisodeDao()

    init {
        // The set starts empty. Until this load runs, isEpisodeDownloaded answers false for
        // earlier downloads unless onDownloadFinished has added them.
        scope.launch {
            dao.getDownloadedEpisodeIds().filter { dao.findDownloadByEpisodeId(it)?.isCompleted == true }
                .let { finishedEpisodeIds.addAll(it) }
        }
    }

    fun onDownloadAdded(episodeId: Long) {
        scope.launch {
            // An add for an episode that already has a row keeps that row and its first timestamp,
            // which sync ages against.
            if (dao.findDownloadByEpisodeId(episodeId) == null) {
                dao.insert(DownloadPodcastEpisode(episodeId, System.currentTimeMillis()))
            }
        }
    }

    fun onDownloadStarted(episodeId: Long) {
        scope.launch { dao.setDownloaded(episodeId, false) }
    }

    fun onDownloadFinished(episodeId: Long) {
        // Memory is updated at once, before the queued write runs, so lists see the new state
        // immediately.
        finishedEpisodeIds.add(episodeId)
        scope.launch { dao.setDownloaded(episodeId, true) }
    }

    fun onDownloadRemoved(episodeId: Long) {
        finishedEpisodeIds.remove(episodeId)
        scope.launch { dao.findDownloadByEpisodeId(episodeId)?.let { dao.delete(it) } }
    }

    fun isEpisodeDownloaded(episodeId: Long): Boolean = episodeId in finishedEpisodeIds

    /** The downloads with their episode and podcast, newest first. */
    suspend fun getDownloadedEpisodes(): List<BasicVerticalEpisodePOJO> = withContext(Dispatchers.IO) { dao.getAllDownloads() }

    suspend fun getEpisode(episodeId: Long): BasicVerticalEpisodePOJO? = withContext(Dispatchers.IO) { dao.getDownloadStatus(episodeId) }

    /** Removes the downloads older than the days set in "remove downloads after" (none when unset). */
    fun sync() {
        // A null time span means auto-removal is off, and nothing is removed.
        val days = PreferencesHelper.getInstance(application).getAutoRemoveTimeSpan() ?: return
        scope.launch {
            // For example, 7 days is 604 800 000 ms, so only rows stamped earlier than now minus
            // that are removed.
            val oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days.toLong())
            dao.getAllDownloadDetails().filter { it.timestamp < oldest }.forEach {
                // Each removal is asked of the download tracker under the episode id. The row
                // itself is not deleted here.
                MyTunerPodcastApp.getInstance().getDownloadTracker().startDelete(it.episodeId.toString(), "", Uri.EMPTY)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: DownloadRepository? = null

        /** One repository per application. */
        @JvmStatic
        fun getInstance(app: Application): DownloadRepository =
            instance?.takeIf { it.application === app } ?: synchronized(this) {
                // This is checked again under the lock, so two threads that both miss the first
                // check still make one instance. A different Application replaces the held one.
                instance?.takeIf { it.application === app } ?: DownloadRepository(app).also { instance = it }
            }
    }
}
