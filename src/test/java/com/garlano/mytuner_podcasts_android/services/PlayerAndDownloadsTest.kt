package com.garlano.mytuner_podcasts_android.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.preference.PreferenceManager
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.LocalRoomDataBase
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.services.downlaod.MyTunerPlayerDownloadService
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.squareup.picasso.Picasso
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StandInServer

/** The player service and the downloads, against the stand-in server's episodes (short WAV files). */
@RunWith(RobolectricTestRunner::class)
class PlayerAndDownloadsTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication() as MyTunerPodcastApp

    @Before
    fun setUp() {
        server = StandInServer.start()
        // commit, not apply, so the server URL is written before MainRepository reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MainRepository.SERVER_URL_KEY, server.baseUrl).commit()
        // Picasso's provider, which gives it a context on a device, is not created by Robolectric.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) }
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the main looper (where the player and the download manager report) until [condition] holds. */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        // Each turn advances the main looper's clock by 100 ms. The deadline is 60 s of wall time.
        val end = System.currentTimeMillis() + 60000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            // idleFor moves only the looper's clock. The real sleep lets the network and player
            // threads make progress.
            Thread.sleep(20)
        }
    }

    /**
     * Room refuses the main thread, which is the test's thread under Robolectric.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun sessionPlaysAnEpisodeAndItsProgressIsStored() {
        // The podcast and its episodes as the main screen puts them in the player's catalogue.
        val repository = MainRepository.getInstance(app)
        // The casts to Ok throw if the server answers with an error, which fails the test at this
        // point.
        val (podcast, episodes) = runBlocking {
            repository.registerDevice()
            (repository.getPodcastDetails(101) as GenericViewResult.Ok).value.podcastDetail!! to
                    (repository.getPodcastEpisodes(101) as GenericViewResult.Ok).value.episodes!!
        }
        // The catalogue must be filled before its mediaItems are queued in the session below.
        app.playerPodcastEpisodesCatalog.setPlayerPodcastEpisodes(episodes, podcast)
        // At least two episodes are needed: skipping on from the first must reach the second.
        val first = episodes[0].episodeId
        val second = episodes[1].episodeId

        // The field is read by its name, mCallback. Renaming it in the service breaks this test.
        val service = Robolectric.buildService(PodcastPlayerMediaBrowserService::class.java).create().get()
        // Robolectric's framework MediaController does not reach the session, so the test makes the
        // calls that a controller's transport controls (and MediaBrowserHelper's queue) deliver.
        val session = service.javaClass.getDeclaredField("mCallback").apply { isAccessible = true }.get(service) as MediaSessionCompat.Callback
        val controller = MediaControllerCompat(app, service.sessionToken!!)
        // -1 means no next-episode broadcast yet, the same default getLongExtra uses below.
        var nextEpisode = -1L
        BroadcastSenderManager.getInstance().registerBroadcastReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                nextEpisode = intent.getLongExtra(BroadcastSenderManager.EPISODE_ID_EXTRA, -1)
            }
        }, "next-episode", app)
        // Items are queued in catalogue order, so skipping from the first episode reaches the
        // second.
        app.playerPodcastEpisodesCatalog.mediaItems.forEach { session.onAddQueueItem(it.description) }

        // Robolectric's audio output takes a whole episode at once, so playing lasts an instant: the
        // plays are counted as they are reported, and the first is paused the moment it shows.
        var plays = 0
        controller.registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                // Only the first PLAYING report pauses. The second episode's play runs on and is
                // only counted.
                if (state?.state == PlaybackStateCompat.STATE_PLAYING && ++plays == 1) session.onPause()
            }
        }, Handler(Looper.getMainLooper()))

        // A controller may send no extras with the request.
        session.onPlayFromMediaId(first.toString(), null)
        idleUntil("playing") { plays > 0 }
        // The seek is 2000 ms into a 3 s episode while paused.
        session.onSeekTo(2000)
        // Paused, the player stays at the sought position instead of playing on.
        idleUntil("paused at 2 s") { controller.playbackState.state == PlaybackStateCompat.STATE_PAUSED && controller.playbackState.position == 2000L }
        // A fresh PLAYING report after the skip is required, not the one already counted.
        val playsBefore = plays
        session.onSkipToNext()
        idleUntil("next episode playing") { nextEpisode == second && plays > playsBefore }
        // The speed bar's custom action: 0.5x plus progress / divider.
        session.onCustomAction("CMD_SET_MEDIA_SERVICE_PLAYBACK_SPEED", Bundle().apply {
            // These key strings must match the speed seek bar's extras exactly. A mismatch leaves
            // the speed unchanged.
            putInt("com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar.EXTRA_PROGRESS_SPEED_SEEKBAR", 15)
            putInt("com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar.EXTRA_OFFSET_DIVIDER_SEEKBAR", 10)
        })
        // 0.5 + 15 / 10 = 2.0.
        assertEquals(2f, controller.playbackState.playbackSpeed)

        // Leaving the first episode at 2 s of 3 s stored 2/3 in the in-progress table.
        idleUntil("progress stored") {
            io {
                // The SQL names the table and column directly. Renaming either in the entity
                // breaks this query. The 0.01 tolerance covers the float 2/3 ≈ 0.667.
                LocalRoomDataBase.getDatabase(app).openHelper.readableDatabase
                    .query("SELECT watch_percentage FROM InProgressPodcastEpisode WHERE episode_id = ?", arrayOf(first))
                    .use { it.moveToFirst() && Math.abs(it.getFloat(0) - 2 / 3f) < 0.01f }
            }
        }

        // Removing a queue item drops it from the session's queue.
        val queue = session.javaClass.getDeclaredField("mPlaylist").apply { isAccessible = true }.get(session) as List<*>
        // queue is the session's live list, so its size is taken before the removal and reread
        // after.
        val size = queue.size
        // Removing the last catalogue item must shrink the queue by exactly one.
        session.onRemoveQueueItem(app.playerPodcastEpisodesCatalog.mediaItems.last().description)
        assertEquals(size - 1, queue.size)
        service.onDestroy()
    }

    @Test
    fun downloadFetchesTheEpisodeAndDeleteRemovesIt() {
        // The host's part: the device's network counts as validated, as a device's connected one does.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities go on the active network, the one a connectivity check reads.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val downloads = DownloadRepository.getInstance(app)
        val dao = LocalRoomDataBase.getDatabase(app).getDownloadPodcastEpisodeDao()
        val tracker = app.getDownloadTracker()
        val url = "${server.baseUrl}media/audio/10101.wav"
        tracker.startDownload(10101, 101, "Markets open higher", Uri.parse(url))
        // Robolectric records the service start; the test starts the service with that intent.
        val service = Robolectric.buildService(MyTunerPlayerDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Both the repository's view and the Room row must agree before the download counts as
        // done.
        idleUntil("downloaded") { downloads.isEpisodeDownloaded(10101) && io { dao.findDownloadByEpisodeId(10101)?.isCompleted == true } }
        // The stored byte count equals the file's full length as fetched directly, so nothing was
        // cut short.
        assertEquals(URL(url).readBytes().size.toLong(), app.downloadManager.downloadIndex.getDownload("10101")!!.bytesDownloaded)

        // The delete uses the same string id, "10101", that the download index is keyed by.
        tracker.startDelete("10101", "Markets open higher", Uri.EMPTY)
        // A second start command, id 2, carries the delete intent to the already running service.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        // After deletion the Room row must be gone, not just marked incomplete.
        idleUntil("deleted") { !downloads.isEpisodeDownloaded(10101) && io { dao.findDownloadByEpisodeId(10101) == null } }
        assertFalse(tracker.isDownloaded("10101"))
        service.destroy()
    }
}
