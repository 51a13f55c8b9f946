/*
 * Drives the player carousel's episode options dialog through four actions in a single Robolectric
 * test: mark played, share, download, and delete the download. setUp starts a fresh StandInServer
 * and writes its URL into the default shared preferences for MainRepository. The test then
 * registers the device, picks the United Kingdom, marks onboarding done and fakes a validated
 * network before it builds MainActivity. The nested option helper reopens the dialog for each
 * action. Every check polls through waitFor, which idles the main looper between tries. For the
 * download steps, each captured service intent is handed by hand to a Robolectric-built
 * MyTunerPlayerDownloadService.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.LocalRoomDataBase
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline.InProgressPodcastEpisode
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.services.downlaod.MyTunerPlayerDownloadService
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.garlano.mytuner_podcasts_android.ui.episode_options_dialog.EpisodeExtraOptionsDialogFragment
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StandInServer

/** The player carousel's episode options, from the main screen against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class EpisodeOptionsTest {

    /**
     * Created fresh in every setUp and stopped in tearDown.
     */
    private lateinit var server: StandInServer
    /**
     * Read again on each access, so it always follows the application Robolectric made for the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyTunerPodcastApp

    @Before
    fun setUp() {
        server = StandInServer.start()
        // Registers Picasso's content provider so the image loader gets the app's context inside
        // the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // commit() writes synchronously, so the URL is stored before the test first asks
        // MainRepository for its instance.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MainRepository.SERVER_URL_KEY, server.baseUrl).commit()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls value up to 400 times and idles the main looper before each read. It sleeps 50 ms
     * after each null, so it gives up after about 20 s of sleeping plus looper work. The first
     * non-null result returns at once, which is why callers use takeIf to turn a false condition
     * into null.
     */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        repeat(400) {
            ShadowLooper.idleMainLooper()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Runs a blocking Room call on the IO dispatcher and waits for its result, keeping database
     * work off the test thread.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun optionsMarkPlayedShareDownloadAndDeleteTheDownload() {
        val repository = MainRepository.getInstance(app)
        // In the United Kingdom, whose home tabs (cached in Room) hold no Spanish podcast.
        runBlocking {
            repository.registerDevice()
            // The cast throws ClassCastException on any result other than Ok, and first throws
            // NoSuchElementException if no country has code "gb"; either one fails the test.
            val gb = (repository.getCountries() as GenericViewResult.Ok).value.first { it.countryCode == "gb" }
            PreferencesHelper.getInstance(app).setSelectedCountry(gb)
        }
        // Stored before MainActivity is built, so the activity starts with onboarding already
        // marked done.
        PreferencesHelper.getInstance(app).setOnBoardingFlag(true)
        // The player service stays unbound (Robolectric's MediaController refuses queue items);
        // the network counts as validated, as a device's connected one does.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PodcastPlayerMediaBrowserService::class.java))
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities are attached to whichever network the shadow reports as active, so a
        // check of the active network's capabilities finds NET_CAPABILITY_VALIDATED.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // setup() takes the activity through create, start and resume, so its views exist for the
        // lookups below.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // An episode played from a list (its row's tap) fills the player's carousel, whose options button opens the dialog.
        main.onPodcastEpisodeSelected(201, 20101)
        val carousel = main.findViewById<RecyclerView>(R.id.dsv_episodes_main_activity)
        // takeIf turns an item count of zero into null, so polling goes on until at least one
        // episode is in the adapter.
        waitFor("the carousel") { carousel.adapter?.itemCount?.takeIf { it > 0 } }
        // Clicked once, before the option helper first looks up the carousel's row 0.
        main.findViewById<View>(R.id.tv_player_title_main_activity).performClick()
        // Each call clicks the options button on row 0, waits for the fragment tagged
        // EpisodeExtraOptionsDialogFragment.TAG, and then waits for the requested button. Because
        // the dialog is reopened on every call, each action below starts from a newly opened
        // dialog.
        fun option(button: Int): Button {
            waitFor("the episode's row") { carousel.findViewHolderForAdapterPosition(0) }.itemView
                .findViewById<View>(R.id.b_extra_options_activity_main_player_max_dsv_episode_item).performClick()
            val dialog = waitFor("the options dialog") {
                main.supportFragmentManager.findFragmentByTag(EpisodeExtraOptionsDialogFragment.TAG) as? DialogFragment
            }
            // The fragment can be found before its Dialog exists, so this lookup also polls until
            // dialog is non-null and holds the button.
            return waitFor("the dialog's button") { dialog.dialog?.findViewById<Button>(button) }
        }
        // Drains the application's queue of started services and returns the first intent aimed at
        // MyTunerPlayerDownloadService. Intents for other services are popped and discarded along
        // the way. If none match, the sequence ends on null and waitFor tries again.
        fun downloadServiceIntent(): Intent = waitFor("the download service's start") {
            generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == MyTunerPlayerDownloadService::class.java.name }
        }

        // Mark played: the episode leaves the in-progress list.
        val inProgress = LocalRoomDataBase.getDatabase(app).getInProgressPodcastEpisodeDao()
        // Seeds a row with progress 0.5 for episode 20101, so marking it played has an entry to
        // remove.
        io { inProgress.insert(InProgressPodcastEpisode(20101, 0.5f)) }
        option(R.id.b_mark_played_podcast_detail_extra_option_dialog_fragment).performClick()
        // Queries the table through openHelper rather than the DAO. A count of 0 maps to true, and
        // takeIf turns false into null so polling goes on.
        waitFor("the episode marked played") {
            io { LocalRoomDataBase.getDatabase(app).openHelper.readableDatabase
                .query("SELECT * FROM InProgressPodcastEpisode WHERE episode_id = ?", arrayOf(20101)).use { it.count == 0 } }.takeIf { it }
        }

        // Share: the chooser carries the episode's and the podcast's names.
        option(R.id.b_share_podcast_detail_extra_option_dialog_fragment).performClick()
        // nextStartedActivity pops the shadow's queue, so this consumes the chooser's intent.
        val chooser = waitFor("the share chooser") { shadowOf(main).nextStartedActivity }
        // The chooser wraps the share intent in EXTRA_INTENT. Either !! fails the test with
        // NullPointerException if that extra or the text is missing.
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is the assertion's message, so a failure shows what was actually sent.
        assertTrue(text, text.contains("Abren los mercados") && text.contains("Noticias al Día"))

        // Download: fetched from the server, and listed in My List's downloads.
        val downloads = DownloadRepository.getInstance(app)
        option(R.id.b_download_podcast_detail_extra_option_dialog_fragment).performClick()
        // The click only records a start request. Building the service with that intent and
        // calling startCommand(0, 1) runs its onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(MyTunerPlayerDownloadService::class.java, downloadServiceIntent()).create().startCommand(0, 1)
        waitFor("the download") { downloads.isEpisodeDownloaded(20101).takeIf { it } }
        // Exactly one downloaded episode is expected, titled as episode 20101.
        assertEquals(listOf("Abren los mercados"), runBlocking { downloads.getDownloadedEpisodes() }.map { it.title_episode })

        // A downloaded episode's options offer deleting it.
        val delete = option(R.id.b_download_podcast_detail_extra_option_dialog_fragment)
        // Before clicking, the same button's label must read as the delete-download string.
        assertEquals(main.getString(R.string.extra_options_delete_download), delete.text.toString())
        delete.performClick()
        // withIntent hands the delete request to the same service instance; start id 2 follows the
        // first command's 1.
        service.withIntent(downloadServiceIntent()).startCommand(0, 2)
        // Done only when the list is empty and episode 20101 is no longer reported as downloaded;
        // any other state gives null and keeps polling.
        waitFor("the download deleted") { runBlocking { downloads.getDownloadedEpisodes() }.takeIf { it.isEmpty() && !downloads.isEpisodeDownloaded(20101) } }
        // Destroyed here because the test built this service itself.
        service.destroy()
    }
}
