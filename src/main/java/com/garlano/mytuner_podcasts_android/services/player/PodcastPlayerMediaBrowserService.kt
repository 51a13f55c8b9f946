/*
 * Runs podcast playback as a media browser service: a media session receives transport controls,
 * queue edits and custom commands, and MediaSessionCallback turns them into calls on the shared
 * player adapter. Episode metadata and resume positions are looked up by media id in the app-wide
 * episodes catalog. Player events come back through PodcastPlayerServiceEventListener, which
 * pushes the playback state to the session and moves the service into or out of the foreground
 * with a media notification. The notification artwork is loaded once per uri and cached as a
 * bitmap. onCreate must run before anything else, since every lateinit field is assigned there.
 */
package com.garlano.mytuner_podcasts_android.services.player

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.LocalRoomDataBase
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline.InProgressPodcastEpisode
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperPodcastPlayerService
import com.garlano.mytuner_podcasts_android.ads.AdManager
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.managers.player.ExoplayerAdapter
import com.garlano.mytuner_podcasts_android.managers.player.PlayerBaseAdapter
import com.garlano.mytuner_podcasts_android.managers.player.contentcatalogs.MediaData
import com.garlano.mytuner_podcasts_android.services.player.notifications.MediaNotificationManager
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PodcastPlayerMediaBrowserService : MediaBrowserServiceCompat() {

    private lateinit var mSession: MediaSessionCompat
    private lateinit var mCallback: MediaSessionCallback
    private lateinit var mExoplayerAdapter: PlayerBaseAdapter

    private lateinit var mMediaNotificationManager: MediaNotificationManager
    /**
     * Set once startForegroundService has been called for this service, so later playing or paused
     * states don't call it again.
     */
    private var mServiceInForground = false
    /**
     * True while startForeground holds the service in the foreground; cleared when foreground is
     * dropped on pause or stop.
     */
    private var mServiceInStartedState = false

    private lateinit var mPrefHelper: SharedPreferencesHelperPodcastPlayerService
    private lateinit var mRepository: MainRepository

    private lateinit var mPodcastPlayerServiceEventListener: PodcastPlayerServiceEventListener

    /**
     * Bitmap owned by the service and shown in the media notification; it is recycled whenever it
     * is replaced or reset.
     */
    private var mCurrentPodcastImage: Bitmap? = null
    /**
     * String form of the last requested artwork uri, compared in loadNotificationImage so that
     * repeat requests for the same image do nothing.
     */
    private var mCurrentPodcastImageUri = ""
    /**
     * A single target object is reused for every artwork load, so each result lands in the same
     * callbacks below.
     */
    private val mCurrentImageTarget = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
            // The incoming bitmap is copied into an immutable ARGB_8888 bitmap before the old one
            // is recycled, so the service recycles only a bitmap it created itself. The
            // notification is then rebuilt to show the new image.
            if (bitmap != mCurrentPodcastImage) {
                mCurrentPodcastImage?.let { it.recycle() }
                mCurrentPodcastImage = bitmap?.copy(Bitmap.Config.ARGB_8888, false)
                mPodcastPlayerServiceEventListener.updateNotificationImage()
            }
        }

        // On a failed load the old image is dropped, so the notification shows no artwork rather
        // than the previous episode's.
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            resetNotificationImage()
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) { }
    }

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * the service.
     */
    var mSleepTimerHandler = Handler()
    var mSleepTimerRunnable = object : Runnable {
        override fun run() {
            // When the timer fires, the stored timer is reset to 0 first, then playback is paused
            // through the callback's onPause() and the timer notification is removed.
            mRepository.preferencesHelper.setPlayerSleepTimer(0)
            mCallback.onPause()
            mMediaNotificationManager.removeSleepTimerNotification()
        }
    }

    /**
     * Order matters here: the callback is set on the session before its token is published, and
     * the event listener exists before the adapter is created with it.
     */
    override fun onCreate() {
        super.onCreate()

        // Create a new MediaSession.
        mSession = MediaSessionCompat(this, "com.garlano.mytuner_podcasts_android.media_browser_service.media_session")

        mCallback = MediaSessionCallback()

        mSession.apply {
            setCallback(mCallback)
            // Enable callbacks from MediaButtons, TransportControls and queue commands
            setFlags(
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                            MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or
                            MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
            )
        }
        setSessionToken(mSession.sessionToken)

        mMediaNotificationManager = MediaNotificationManager(this)
        // mRepository is assigned only when getInstance returns a non-null repository.
        MainRepository.getInstance(application)?.let { mRepository = it }
        mPrefHelper = PreferencesHelper.getInstance(application)

        mPodcastPlayerServiceEventListener = PodcastPlayerServiceEventListener()

        // The listener passed here is how the adapter reports state changes, finished episodes and
        // progress back to this service.
        mExoplayerAdapter = ExoplayerAdapter.getInstance(context = this, mPodcastPlayerServiceEventListener, mPrefHelper, application)
    }


    /**
     * Teardown runs in this order: leave the foreground, clear the notifications, release the
     * player, then deactivate and release the session. It is also called directly from
     * onTaskRemoved and from the CMD_DESTROY custom action.
     */
    override fun onDestroy() {
        Log.d(Companion.TAG, "onDestroy")
        stopForeground(true)
        stopSelf()
        mMediaNotificationManager.onDestroy()
        mExoplayerAdapter.stopAndRelease()
        mSession.isActive = false
        mSession.release()
        Log.d(TAG, "onDestroy: ExoplayerAdapter stopped, and MediaSession released")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")
        // Media button intents delivered to the service are routed to the session callback, for
        // example a headset play/pause key becoming onPlay or onPause.
        MediaButtonReceiver.handleIntent(mSession, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "onTaskRemoved")
        // Removing the app's task tears the player and session down through the same path as
        // onDestroy.
        onDestroy()
    }

    /**
     * Recycles and clears the cached artwork. When nothing is cached, the call does nothing.
     */
    fun resetNotificationImage() {
        mCurrentPodcastImage?.let {
            it.recycle()
            mCurrentPodcastImage = null
        }
    }

    /**
     * Loads artwork only when nothing is cached or the uri differs from the last one. For example,
     * two calls with the same uri after a successful load start no second request, but a new uri
     * resets the old bitmap and starts a load whose result arrives in mCurrentImageTarget.
     */
    fun loadNotificationImage(uri: Uri?) {
        val uriStr = uri?.toString() ?: ""
        if (mCurrentPodcastImage == null || mCurrentPodcastImageUri != uriStr) {
            mCurrentPodcastImageUri = uriStr
            resetNotificationImage()
            Picasso.get().load(uri).into(mCurrentImageTarget)
        }
    }

    /**
     * Holds the playback queue and the currently prepared item. onPrepare turns mQueueIndex into
     * mCurrentMetadata and mCurrentPosition, and the play, skip, seek and pause handlers act only
     * once those are set.
     */
    inner class MediaSessionCallback : MediaSessionCompat.Callback() {

        private val mPlaylist: MutableList<MediaSessionCompat.QueueItem> = arrayListOf()
        private var mCurrentMetadata: MediaMetadataCompat? = null
        private var mCurrentPosition: Long = 0
        /**
         * -1 means no queue item is selected; onPrepare returns early while it stays negative.
         */
        private var mQueueIndex = -1

        /**
         * Each description becomes a queue item whose id is its hashCode, so adding the same
         * description twice gives two entries. The first add moves the index from -1 to 0; later
         * adds leave the index unchanged.
         */
        override fun onAddQueueItem(mediaDescription: MediaDescriptionCompat?) {
            mediaDescription!!.let { mSession.setQueue(mPlaylist.apply { add(MediaSessionCompat.QueueItem(mediaDescription, mediaDescription.hashCode().toLong())) }) }
            mQueueIndex = if (mQueueIndex == -1) 0 else mQueueIndex
        }

        override fun onRemoveQueueItem(mediaDescription: MediaDescriptionCompat?) {
            // Removes every entry with the same media id. The index is not shifted on removal;
            // onPrepare later clamps it to the last entry if it points past the end.
            mediaDescription!!.let { mSession.setQueue(mPlaylist.apply { removeAll { it.description.mediaId == mediaDescription.mediaId } }) }
            // An empty queue resets the index to -1, which makes onPrepare() return early.
            mQueueIndex = if (mPlaylist.isEmpty()) -1 else mQueueIndex
        }

        /**
         * Only CMD_APP_SEEK_BAR_LISTENER is answered: the current episode id, position, buffered
         * position and duration are read from the adapter and sent back with result code 1. Other
         * actions, or a null receiver, produce no reply.
         */
        override fun onCommand(action: String?, extras: Bundle?, cb: ResultReceiver?) {
            super.onCommand(action, extras, cb)
            when (action) {
                "CMD_APP_SEEK_BAR_LISTENER" -> {// send episodeId, position, buffered and duration to activity for updating seek bar
                    val bundle = Bundle()
                    bundle.putString("com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService.EXTRA_EPISODE_ID_CMD_APP_SEEK_BAR_LISTENER", mExoplayerAdapter.episodeId)
                    bundle.putLong("com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService.EXTRA_CURRENT_POSITION_CMD_APP_SEEK_BAR_LISTENER", mExoplayerAdapter.playbackCurrentPosition)
                    bundle.putLong("com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService.EXTRA_BUFFERED_POSITION_CMD_APP_SEEK_BAR_LISTENER", mExoplayerAdapter.playbackBufferedPosition)
                    bundle.putLong("com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService.EXTRA_DURATION_CMD_APP_SEEK_BAR_LISTENER", mExoplayerAdapter.playbackDuration)

                    // send data to activity
                    cb?.send(1, bundle)
                }
            }
        }

        /**
         * Blank or null commands skip the switch and go straight to the base class call at the
         * end.
         */
        override fun onCustomAction(command: String?, parameters: Bundle?) {
            if (!command.isNullOrBlank()) {
                when (command) {
                    "CMD_DESTROY" -> {
                        mExoplayerAdapter.stopAndRelease()
                        mMediaNotificationManager.onDestroy()
                        onDestroy()
                    }
                    "CMD_AUDIO_VOICE_BOOST" -> mExoplayerAdapter.applyVoiceBoost()
                    "CMD_SET_MEDIA_SERVICE_VOLUME" -> {
                        // Bundle.getInt returns 0 for a missing key, so an absent max gives 0 and
                        // the volume is left unchanged. Example: progress 40 with max 80 sets
                        // volume 0.5.
                        val seekVolumeProgress: Float? = parameters?.getInt("com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar.EXTRA_PROGRESS_VOLUME_SEEKBAR")?.toFloat()
                        val seekVolumeMax: Float? = parameters?.getInt("com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar.EXTRA_MAX_VOLUME_SEEKBAR")?.toFloat()

                        if (seekVolumeProgress != null && seekVolumeMax != null && seekVolumeMax != 0f) {
                            mExoplayerAdapter.setVolume(volume = seekVolumeProgress / seekVolumeMax)
                        }
                    }
                    "CMD_SET_MEDIA_SERVICE_PLAYBACK_SPEED" -> {
                        // Speed is 0.5 plus progress divided by the divider. Example: progress 10
                        // with divider 10 gives 1.5, and progress 0 gives 0.5. A zero divider,
                        // including a missing key, changes nothing.
                        val speedProgress: Float? = parameters?.getInt("com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar.EXTRA_PROGRESS_SPEED_SEEKBAR")?.toFloat()
                        val speedDivider: Float? = parameters?.getInt("com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar.EXTRA_OFFSET_DIVIDER_SEEKBAR")?.toFloat()

                        if (speedProgress != null && speedDivider != null && speedDivider != 0f) {
                            mExoplayerAdapter.changePlaybackSpeed(0.5f + (speedProgress / speedDivider))
                        }
                    }
                    "CMD_SET_MEDIA_SERVICE_SLEEP_TIMER" -> {
                        // The extra holds minutes. Any pending timer is removed first, so at most
                        // one is scheduled. Example: 15 posts the runnable after 15 × 1000 × 60 =
                        // 900000 ms and shows the timer notification. A value of 0 or less, or a
                        // missing key (read as 0), only removes the notification.
                        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        parameters?.let {
                            val time = it.getLong("com.garlano.mytuner_podcasts_android.services.player.podcast_player_media_browser_service.EXTRA_SLEEP_TIMER_MIN")
                            mSleepTimerHandler.removeCallbacks(mSleepTimerRunnable)
                            if (time > 0) {
                                mSleepTimerHandler.postDelayed(mSleepTimerRunnable, time * 1000L * 60)
                                nm.notify(
                                        MediaNotificationManager.SLEEP_TIMER_NOTIFICATION_ID,
                                        mMediaNotificationManager.getSleepTimerNotification(time)
                                )
                            } else {
                                // timer cancelled
                                mMediaNotificationManager.removeSleepTimerNotification()
                            }
                        }
                    }
                }
            }

            super.onCustomAction(command, parameters)
        }

        // Rewinds by the number of seconds stored in the preferences (30 by default).
        override fun onRewind() {
            super.onRewind()

            if (hasPlaylist() && mCurrentMetadata != null) {
                try {
                    // The rewind preference is parsed as a number of seconds. A stored value that
                    // is not a whole number throws NumberFormatException, which is swallowed, so
                    // the position stays where it was.
                    mCurrentMetadata?.let { mExoplayerAdapter.rewindSec(mPrefHelper.getRewind()?.toLong() ?: 30) }
                } catch (e: NumberFormatException) {

                }
            }
        }

        // Plays the media item with the given id from the episodes catalog.
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // The new_play_list flag clears the queue and index before the id is checked, so a
            // null id with that flag both clears the queue and stops the player.
            Log.e("PLAYFROMMEDIAID", mediaId)
            // check if extras contain 'new_play_list' key => clear playlist
            if (extras?.getBoolean("new_play_list", false) == true) {
                clearPlaylist()
            }

            if (mediaId == null) {
                mExoplayerAdapter.stopAndRelease()
                return
            }

            // Logs every catalog entry before the lookup; it has no effect on playback.
            MyTunerPodcastApp.getInstance().playerPodcastEpisodesCatalog.getMediaEpisodes().entries.forEach { item ->
                Log.e("ITEM", item.toString())
            }

            val mediaData: MediaData? = MyTunerPodcastApp.getInstance().playerPodcastEpisodesCatalog.getPlayerPodcastEpisodeData(mediaId)
            Log.e("MEDIA DATA", mediaData.toString())
            // An id missing from the catalog leaves the previous metadata and position in place. A
            // known id sets them, starts the artwork load, activates the session and starts
            // playback from the stored position.
            mediaData?.let {
                mCurrentMetadata = it.metadata
                mCurrentPosition = it.current_position

                mCurrentMetadata?.let { metadata ->
                    loadNotificationImage(metadata.description.iconUri)
                    mSession.run {
                        setMetadata(metadata)
                        if (!isActive) { isActive = true }
                        Log.e("MEDIA DATA", "SENT TO EXO")
                        mExoplayerAdapter.run {
                            playFromMedia(metadata, mCurrentPosition)
                        }
                    }
                }
            }

            // The index comes from the catalog entry. An unknown id sets -1, so a later onPrepare()
            // returns without loading.
            mQueueIndex = mediaData?.index ?: -1
        }

        /**
         * Does nothing without a queue. With no prepared item, it prepares the item at the queue
         * index and plays from its stored position. After playback has ended, it restarts from 0.
         * Otherwise it resumes and asks AdManager to show an interstitial.
         */
        override fun onPlay() {
            if (hasPlaylist()) {
                if (mCurrentMetadata == null) {
                    onPrepare()
                    mCurrentMetadata?.let { mExoplayerAdapter.playFromMedia(it, mCurrentPosition) }
                } else {
                    if (mExoplayerAdapter.playBackEnded){
                        mExoplayerAdapter.seekTo(0)
                        mExoplayerAdapter.play()
                    } else {
                        mExoplayerAdapter.play()
                        AdManager.getInstance().showInterstitialForZapping()
                    }
                }
            }
        }

        /**
         * Loads the queue item at mQueueIndex from the catalog and publishes its metadata on the
         * session, but does not start playback; callers do that. Example: with 3 items and index
         * 5, the index is clamped to 2. A catalog miss sets the metadata to null, and a null media
         * id stops the player instead.
         */
        override fun onPrepare() {
            if (mQueueIndex < 0 || mPlaylist.isEmpty()) { return }

            mQueueIndex = if(mQueueIndex >= mPlaylist.size) (mPlaylist.size - 1) else mQueueIndex

            val queueItem: MediaSessionCompat.QueueItem = mPlaylist[mQueueIndex]
            val description: MediaDescriptionCompat = queueItem.description
            val mediaId: String = description.mediaId ?: run { mExoplayerAdapter.stopAndRelease(); return }
            val mediaData: MediaData? = MyTunerPodcastApp.getInstance().playerPodcastEpisodesCatalog.getPlayerPodcastEpisodeData(mediaId)

            mCurrentMetadata = mediaData?.metadata
            mCurrentPosition = mediaData?.current_position ?: 0
            loadNotificationImage(mCurrentMetadata?.description?.iconUri)
            // Update the media session
            mSession.run {
                setMetadata(mCurrentMetadata)
                if (!isActive) { isActive = true }
            }
        }

        /**
         * Ignored without a queue and a prepared item; this also applies when the sleep timer
         * calls it.
         */
        override fun onPause() {
            if (hasPlaylist() && mCurrentMetadata != null) {
                mExoplayerAdapter.pause()
                AdManager.getInstance().showInterstitialForZapping()
            }
        }

        /**
         * Moves forward one item and stops at the end. With 3 items at index 2, the index stays 2
         * and the same item is loaded again. The media id must parse as a Long for the broadcast
         * that tells listeners which episode is now playing.
         */
        override fun onSkipToNext() {
            if (hasPlaylist()) {
                mQueueIndex = if (mQueueIndex < (mPlaylist.size - 1)) mQueueIndex + 1 else mPlaylist.size - 1

                // Clearing the metadata means nothing plays below if onPrepare() returns early.
                mCurrentMetadata = null
                mCurrentPosition = 0
                onPrepare()
                if (mCurrentMetadata != null) {
                    val mediaId: String = mCurrentMetadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)!!
                    val episodeId = mediaId.toLong()
                    val intent = BroadcastSenderManager.getInstance().createNextEpisodeIntent(episodeId)
                    BroadcastSenderManager.getInstance().sendBroadcast(intent, applicationContext)

                    mExoplayerAdapter.playFromMedia(mCurrentMetadata!!, mCurrentPosition)
                }
            }
        }

        /**
         * Mirrors onSkipToNext but steps back and stops at index 0. It sends the same next-episode
         * broadcast with the new episode id.
         */
        override fun onSkipToPrevious() {
            if (hasPlaylist()) {

                mQueueIndex = if (mQueueIndex > 0) mQueueIndex - 1 else 0

                mCurrentMetadata = null
                mCurrentPosition = 0
                onPrepare()
                if (mCurrentMetadata != null) {
                    val mediaId: String = mCurrentMetadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)!!
                    val episodeId = mediaId.toLong()
                    val intent = BroadcastSenderManager.getInstance().createNextEpisodeIntent(episodeId)
                    BroadcastSenderManager.getInstance().sendBroadcast(intent, applicationContext)
                    mExoplayerAdapter.playFromMedia(mCurrentMetadata!!, mCurrentPosition)
                }
            }
        }

        override fun onFastForward() {
            super.onFastForward()

            if (hasPlaylist() && mCurrentMetadata != null) {
                try {
                    // Skips ahead by the stored fast-forward seconds, defaulting to 15 when the
                    // preference is null. A non-numeric value is swallowed just as in onRewind.
                    mExoplayerAdapter.forwardSec(mPrefHelper.getFastForward()?.toLong() ?: 15)
                } catch (ignored: NumberFormatException){

                }
            }
        }

        override fun onStop() {
            mExoplayerAdapter.stopAndRelease()
            mCurrentMetadata = null
            mCurrentPosition = 0
            // Stop clears the state but keeps the queue and index, so a later onPlay() reloads the item
            // from the queue.
            mSession.isActive = false
        }

        override fun onSeekTo(pos: Long) {
            // Seeking is ignored until a queue exists and an item has been prepared.
            if (hasPlaylist() && mCurrentMetadata != null) {
                mExoplayerAdapter.seekTo(pos)
            }
        }


        private fun hasPlaylist(): Boolean {
            return mPlaylist.isNotEmpty()
        }

        /**
         * Resets the index to -1 along with the list, so onPrepare stays a no-op until an item is
         * added again.
         */
        private fun clearPlaylist() {
            mPlaylist.clear()
            mQueueIndex = -1
        }
    }

    /**
     * Every client receives the same root id "root" with no extras.
     */
    override fun onGetRoot(
            clientPackageName: String,
            clientUid: Int,
            rootHints: Bundle?
    ): MediaBrowserServiceCompat.BrowserRoot? {
        Log.d(TAG, "onGetRoot called")
        return MediaBrowserServiceCompat.BrowserRoot("root", null)
    }

    /**
     * parentMediaId is not consulted; every request is answered with the catalog's full media item
     * list.
     */
    override fun onLoadChildren(parentMediaId: String, result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        Log.d(TAG, "onLoadChildren called")
        result.sendResult(MyTunerPodcastApp.getInstance().playerPodcastEpisodesCatalog.mediaItems)
    }

    /**
     * Receives callbacks from the player adapter and forwards them to the session, the
     * notification, the database and broadcasts.
     */
    inner class PodcastPlayerServiceEventListener : PlaybackInfoListener() {

        private val mServiceManager = ServiceManager()
        // One write at a time, in order, so an older position never overwrites a newer one.
        private val progressScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

        inner class ServiceManager {
            // Trace: the first PLAYING calls startForegroundService and then startForeground. A
            // later PAUSED drops the foreground and clears mServiceInStartedState. The next
            // PLAYING skips startForegroundService, since mServiceInForground is still true, and
            // calls startForeground again. States other than playing, paused and stopped, such as
            // buffering, change nothing.
            fun updateForegroundState(state: PlaybackStateCompat?) {
                // If there is no playback, don't set the service in foreground, nothing to play.
                if (state == null) {
                    return
                }

                Log.d("notification-state", "enter foreground")
                when (state.state) {
                    PlaybackStateCompat.STATE_PLAYING,
                    PlaybackStateCompat.STATE_PAUSED -> {
                        // The adapter's current episode metadata is asserted non-null here, so a
                        // playing or paused state must only arrive after an episode has been
                        // handed to the adapter.
                        val notification = mMediaNotificationManager.getMediaNotification(mExoplayerAdapter.currentEpisodeMetadata!!, state, mSession.sessionToken, mCurrentPodcastImage)
                        if (!mServiceInForground) {
                            Log.e("SERVICE", "startForegroundService")
                            ContextCompat.startForegroundService(
                                this@PodcastPlayerMediaBrowserService,
                                Intent(
                                    this@PodcastPlayerMediaBrowserService,
                                    PodcastPlayerMediaBrowserService::class.java
                                )
                            )
                            mServiceInForground = true
                        }
                        if (!mServiceInStartedState) {
                            // Call startForeground() within five seconds of the startForegroundService() call.
                            startForeground(MediaNotificationManager.PLAYER_NOTIFICATION_ID, notification)
                            mServiceInStartedState = true
                        } else {
                            // While started, any state other than playing drops foreground. The
                            // notification is still posted under its id below, so it stays visible
                            // but can be dismissed.
                            if (state.state != PlaybackStateCompat.STATE_PLAYING) {
                                // Allow the user to swipe the notification away.
                                stopForeground(true)
                                mServiceInStartedState = false
                            }
                            mMediaNotificationManager.notificationManager.notify(MediaNotificationManager.PLAYER_NOTIFICATION_ID, notification)
                        }
                    }
                    PlaybackStateCompat.STATE_STOPPED -> {
                        // Nothing plays: the notification goes and the service may stop.
                        stopForeground(true)
                        // Both flags are cleared, so the next playing state goes through
                        // startForegroundService and startForeground again.
                        stopSelf()
                        mServiceInStartedState = false
                        mServiceInForground = false
                    }
                }
            }
        }

        // Stored in the in-progress table that My List reads, as the heard fraction of the episode;
        // "ratio-changed" makes a shown My List reload it.
        override fun saveEpisodeStatus(episode_id: Long, position_sec: Long, max_position_sec: Long) {
            // The fraction heard is position divided by length. Example: 300 of 1200 seconds
            // stores 0.25. With a length of 0, the float division gives NaN or infinity rather
            // than throwing. The insert and broadcast run off the main thread in the ordered
            // scope.
            val progress = InProgressPodcastEpisode(episode_id, position_sec.toFloat() / max_position_sec)
            progressScope.launch {
                LocalRoomDataBase.getDatabase(application).getInProgressPodcastEpisodeDao().insert(progress)
                BroadcastSenderManager.getInstance().sendBroadcast(BroadcastSenderManager.getInstance().createRatioChangedIntent(), applicationContext)
            }
        }

        override fun onPlaybackEpisiodeFinish() {
            // Routes through the session so that onSkipToNext picks and plays the next queue item.
            // On the last item, that item is loaded again.
            mSession.controller?.transportControls?.skipToNext()
        }

        override fun onPlaybackStateChange(state: PlaybackStateCompat) {
            // The session gets the new state before the notification is rebuilt from that same
            // state.
            mSession.setPlaybackState(state)
            mServiceManager.updateForegroundState(state)
        }

        fun updateNotificationImage() {
            // Called after new artwork arrives, to rebuild the notification with the session's
            // current state. A null state makes updateForegroundState return without doing
            // anything.
            mServiceManager.updateForegroundState(mSession.controller.playbackState)
        }
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = PodcastPlayerMediaBrowserService::class.simpleName
    }
}
