/*
 * Builds and delivers broadcasts that stay inside the app process, through LocalBroadcastManager.
 * Each create method returns an Intent carrying one action string, plus episode, podcast or text
 * extras where it needs them. Callers get the shared instance from getInstance, build an intent
 * and pass it to sendBroadcast with a Context. Only receivers registered under that same action
 * string get it, so registration must happen before sending, and unregistering stops delivery.
 */
package com.garlano.mytuner_podcasts_android.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * The private constructor means the only way to get an instance is getInstance.
 */
class BroadcastSenderManager private constructor() {

    fun createNewEpisodesIntent(): Intent {
        return Intent(ACTION_EPISODES_CHANGED)
    }

    fun createDownloadDeletedIntent(episodeId: Long, episodeName: String?): Intent {
        val intent = Intent(ACTION_DOWNLOAD_DELETED)
        intent.putExtra(EPISODE_ID_EXTRA, episodeId)
        // With a null name the extra is simply left out, so a receiver reading EPISODE_NAME_EXTRA
        // as a String extra gets null.
        if (episodeName != null) intent.putExtra(EPISODE_NAME_EXTRA, episodeName)
        return intent
    }

    fun createShowEmptyViewIntent(text: String): Intent {
        val intent = Intent(ACTION_SHOW_EMPTY)
        intent.putExtra(TEXT_EXTRA, text)
        return intent
    }

    fun createDownloadCompletedIntent(episodeId: Long): Intent {
        val intent = Intent(ACTION_DOWNLOAD_COMPLETED)
        intent.putExtra(EPISODE_ID_EXTRA, episodeId)
        return intent
    }

    fun createDownloadStartedIntent(episodeId: Long): Intent {
        val intent = Intent(ACTION_DOWNLOAD_STARTED)
        intent.putExtra(EPISODE_ID_EXTRA, episodeId)
        return intent
    }

    fun createNextEpisodeIntent(episodeId: Long): Intent {
        val intent = Intent(ACTION_NEXT_EPISODE)
        intent.putExtra(EPISODE_ID_EXTRA, episodeId)
        return intent
    }

    fun createInAppIntent(): Intent {
        return Intent(ACTION_IN_APP)
    }

    fun createFavoriteChangedIntent(podcastId: Long): Intent {
        val intent = Intent(ACTION_FAVORITE_CHANGED)
        intent.putExtra(PODCAST_ID_EXTRA, podcastId)
        return intent
    }

    fun createFavoriteSyncedIntent(): Intent {
        return Intent(ACTION_FAVORITE_SYNCED)
    }

    fun createNewRecentIntent(): Intent {
        return Intent(ACTION_RECENT_ADDED)
    }

    fun createShowAppRaterIntent(): Intent {
        return Intent(ACTION_SHOW_APP_RATER)
    }

    fun createRatioChangedIntent(): Intent {
        return Intent(ACTION_RATIO_CHANGED)
    }

    fun createCountryChangedIntent(): Intent {
        return Intent(ACTION_COUNTRY_CHANGED)
    }

    /**
     * The filter matches one action only. To hear several events, register the same receiver once
     * per action string.
     */
    fun registerBroadcastReceiver(receiver: BroadcastReceiver, event: String, context: Context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(event))
    }

    /**
     * LocalBroadcastManager drops every filter this receiver was registered with, not just one
     * action.
     */
    fun unregisterBroadcastReceiver(receiver: BroadcastReceiver, context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    /**
     * LocalBroadcastManager queues the intent and delivers it later on the main thread, so
     * receivers run after this call returns.
     */
    fun sendBroadcast(intent: Intent, context: Context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    companion object {
        /**
         * Volatile lets the unlocked null check in getInstance see an instance written by another
         * thread inside the lock.
         */
        @Volatile
        private var _instance: BroadcastSenderManager? = null

        // Lazily created singleton, double-checked under the class lock
        @JvmStatic
        fun getInstance(): BroadcastSenderManager {
            if (_instance == null) {
                synchronized(BroadcastSenderManager::class.java) {
                    if (_instance == null) _instance = BroadcastSenderManager()
                }
            }
            // By this point the field has been set, either earlier or in the block above, so the
            // cast does not fail.
            return _instance as BroadcastSenderManager
        }

        /**
         * These actions are private, so outside classes do not have these constants to pass to
         * registerBroadcastReceiver, unlike the public actions below.
         */
        private const val ACTION_EPISODES_CHANGED = "episodes-changed"
        private const val ACTION_RECENT_ADDED = "recent-added"
        private const val ACTION_DOWNLOAD_COMPLETED = "download-completed"
        private const val ACTION_DOWNLOAD_STARTED = "download-started"
        private const val ACTION_NEXT_EPISODE = "next-episode"
        private const val ACTION_IN_APP = "in-app"
        const val ACTION_FAVORITE_CHANGED = "favorite-changed"
        const val ACTION_FAVORITE_SYNCED = "favorite-synced"
        const val ACTION_DOWNLOAD_DELETED = "download-deleted"
        const val ACTION_SHOW_EMPTY = "show-empty"
        const val ACTION_SHOW_APP_RATER = "show-app-rater"
        const val ACTION_RATIO_CHANGED = "ratio-changed"
        const val ACTION_COUNTRY_CHANGED = "country-changed"
        /**
         * Extra keys shared by senders and receivers. Both sides must use the same key.
         */
        const val EPISODE_ID_EXTRA = "episodeId"
        const val PODCAST_ID_EXTRA = "podcastId"
        const val EPISODE_NAME_EXTRA = "episodeName"
        const val TEXT_EXTRA = "text"
    }
}
