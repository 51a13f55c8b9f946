/*
 * Marks an episode as played by deleting its in-progress row from the local Room database on the
 * IO dispatcher, then broadcasting a ratio-changed intent. The broadcast is sent only after the
 * delete has finished, so anything reacting to it reads the table after the row is gone.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.app.Application
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.data.local.room.LocalRoomDataBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MarkEpisodeAsPlayedCoroutine(private val context: Application, private val episodeId: Long) {
    /**
     * A played episode leaves the in-progress list, and the screens showing that list reload.
     */
    suspend operator fun CoroutineScope.invoke() {
        withContext(Dispatchers.IO) {
            LocalRoomDataBase.getDatabase(context).getInProgressPodcastEpisodeDao().delete(episodeId)
        }
        BroadcastSenderManager.getInstance().sendBroadcast(BroadcastSenderManager.getInstance().createRatioChangedIntent(), context)
    }
}
