/*
 * Looks up a finished download by id and, if the repository has it, shows a toast naming the
 * episode's title.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.content.Intent
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadCompletedCoroutine(
    private val activity: MainActivity,
    private val id: Long,
    private val intent: Intent,
) {
    suspend operator fun invoke() {
        val download = DownloadRepository.getInstance(activity.application)
            .getEpisode(id)
        if (download != null) {
            val message = activity.getString(R.string.download_completed, download.title_episode)
            // withContext puts the toast on the main thread whatever dispatcher invoke was called
            // from.
            withContext(Dispatchers.Main) { activity.showToast(message) }
        }
    }
}
