/*
 * Shows a full-screen alarm that plays a podcast episode, even over the lock screen. After onStart
 * connects to the player media browser service, onConnected picks the stored alarm episode or the
 * last played one and records it as current in the shared MainViewModel. The episodes event
 * observed in onCreate then passes the list and the current episode to onChanged. onChanged loads
 * the podcast details, fills the player catalog, subscribes, updates the views and asks the
 * controller to play. Dismiss stops playback before closing, while continue only closes.
 */
package com.garlano.mytuner_podcasts_android.ui.alarm

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.api.model.PodcastDetailAndRelatedPodcasts
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.garlano.mytuner_podcasts_android.services.player.connection.MediaBrowserHelper
import com.garlano.mytuner_podcasts_android.ui.MainViewModel
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlarmActivity : FragmentActivity() {

    private lateinit var mMediaBrowserHelper: MediaBrowserConnection
    private lateinit var mMainViewModel: MainViewModel

    private var mTvTitle: TextView? = null
    private var mTvSubtitle: TextView? = null
    private var mIvIcon: ImageView? = null
    private var mBtnDismiss: Button? = null

    private var mEpisodeId: Long? = null

    private lateinit var mPreferences: PreferencesHelper

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // These flags let the alarm wake the device and show above the keyguard, and they keep the
        // display lit while this window is visible.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_alarm)

        mMediaBrowserHelper = MediaBrowserConnection(this)
        mPreferences = PreferencesHelper.getInstance(application)

        mMainViewModel =
            ViewModelProviders.of(this, ViewModelFactory.getInstance(application))
                .get(MainViewModel::class.java)

        // The handler acts only when getContentIfNotHandled yields a list and getCurrentEpisode is
        // non-null. So the current episode set by onConnected or startPlayingEpisode is what lets
        // playback go ahead.
        mMainViewModel.getEpisodesEvent().observe(this, Observer {
            it.getContentIfNotHandled()?.let { episodesList ->
                val episode = mMainViewModel.getCurrentEpisode()
                if (episode != null) {
                    onChanged(episodesList, episode)
                }
            }
        })

        mTvTitle = findViewById(R.id.tv_title)
        mTvSubtitle = findViewById(R.id.tv_subtitle)
        mIvIcon = findViewById(R.id.iv_icon)
        mBtnDismiss = findViewById(R.id.btn_dismiss_alarm)

        // Stops playback through the controller when one is connected. If getTransportControls
        // returns null, the activity just finishes.
        mBtnDismiss?.setOnClickListener {
            val transportControls = mMediaBrowserHelper.getTransportControls()
            transportControls?.stop()
            finish()
        }

        // Finishes without touching the controller, so whatever is playing keeps playing after the
        // alarm screen closes.
        findViewById<Button>(ViewIds.btn_continue_alarm).setOnClickListener {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        Log.e("ALARM", "onStart")
        // Paired with disconnect in onStop, so every start reconnects and onConnected runs again.
        mMediaBrowserHelper.connect()
    }

    override fun onStop() {
        super.onStop()
        mMediaBrowserHelper.disconnect()
    }

    private inner class MediaBrowserConnection(context: Context) :
        MediaBrowserHelper(context, PodcastPlayerMediaBrowserService::class.java) {

        override fun onConnected(mediaController: MediaControllerCompat) {
            super.onConnected(mediaController)
            Log.e("ALARM Media Service", "onConnected()")
            // A null result means no alarm episode is stored, which sends control to the
            // last-played fallback below.
            mEpisodeId = mPreferences.getAlarmEpisode()
            // If no alarm episode is stored, the last heard episode plays, as Settings says.
            mEpisodeId?.let {
                startPlayingEpisode(it)
            } ?: mPreferences.getLastPlayedEpisodeId().takeIf { it != 0L }?.let { lastEpisodeId ->
                mEpisodeId = lastEpisodeId
                // A last played id of 0 counts as none, and in that case neither the current
                // episode nor the podcast is set.
                mMainViewModel.setCurrentEpisode(lastEpisodeId)
                mMainViewModel.setCurrentPodcast(mPreferences.getLastPlayedEpisodePodcastId())
            }
        }

        override fun onDisconnected() {
            Log.e("ALARM Media Service", "onDisconnected()")
            super.onDisconnected()
        }

        override fun onChildrenLoaded(
            parentId: String,
            children: List<MediaBrowserCompat.MediaItem>
        ) {
            // Children loaded for the subscription made in onChanged are only logged here.
            Log.e("ALARM onChildrenLoaded", "")
        }
    }

    fun startPlayingEpisode(episodeId: Long) {
        // CoroutineScope(Job()) with no dispatcher runs on Dispatchers.Default and is not
        // cancelled with the activity, so this work continues after finish.
        CoroutineScope(Job()).launch {
            val episode = mMainViewModel.loadDownloadInfo(episodeId)

            // If loadDownloadInfo returns null, nothing is saved and no current episode or podcast
            // is set.
            episode?.apply {
                mMainViewModel.saveEpisodeDetails(
                    episode.id_podcast,
                    episodeId
                )
                mMainViewModel.setCurrentEpisode(episodeId)
                mMainViewModel.setCurrentPodcast(episode.id_podcast)
            }
        }
    }

    fun onChanged(episodes: List<PodcastEpisode>, episode: PodcastEpisode) {
        CoroutineScope(Job()).launch {
            val episodesCatalog = MyTunerPodcastApp.getInstance().playerPodcastEpisodesCatalog
            try {
                val repo = MainRepository.getInstance(application)

                // With an empty list, episodes[0] throws, and the catch below ends the coroutine
                // without playing.
                val podcastDetails =
                    repo.getPodcastDetails(episodes[0].podcastId)

                // Any result other than Ok, or a null podcastDetail below, stops here, before the
                // catalog is changed or play is sent.
                if (podcastDetails !is GenericViewResult.Ok) {
                    return@launch
                }

                episodesCatalog.setPlayerPodcastEpisodes(
                    episodes,
                    podcastDetails.value.podcastDetail ?: return@launch
                )
                // The podcast id, as a string, is the parent id whose children arrive in
                // onChildrenLoaded.
                mMediaBrowserHelper.subscribe(null, episodesCatalog.podcastId.toString())

                updateViews(episode, podcastDetails.value)
            } catch (throwable: Throwable) {
                return@launch
            }

            try {
                Log.e("ALARM PLAY", "sent play")
                // Play is sent only after the catalog was filled and the views updated. The
                // new_play_list extra is set to true, a null controller skips the call, and any
                // exception is ignored.
                mMediaBrowserHelper.getTransportControls()?.playFromMediaId(
                    episode.episodeId.toString(),
                    Bundle().apply { putBoolean("new_play_list", true) }
                )
            } catch (ex: Throwable) {
            }
        }
    }

    private suspend fun updateViews(
        episode: PodcastEpisode,
        podcast: PodcastDetailAndRelatedPodcasts
    ) {
        // This coroutine runs on Dispatchers.Default, so the view updates are switched to the main
        // thread.
        withContext(Dispatchers.Main) {
            findViewById<TextView>(ViewIds.tv_title).text = episode.title
            findViewById<TextView>(ViewIds.tv_subtitle).text = podcast.podcastDetail?.name

            // fit() makes Picasso wait until the ImageView has been measured, then scales the
            // large image to that size, and centerCrop crops the overflow.
            Picasso.get().load(podcast.podcastDetail?.imageUrlLarge).fit().centerCrop()
                .into(findViewById<ImageView>(ViewIds.iv_icon))
        }
    }
}
