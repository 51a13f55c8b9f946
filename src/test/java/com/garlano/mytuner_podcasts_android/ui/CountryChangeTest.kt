/*
 * Walks the UI from SplashActivity into MainActivity against a server shared by the class. The
 * first test checks that choosing Spain in the toolbar's country dialog reloads both Home and
 * Discovery. The second checks that an episode played and paused from a podcast's details appears
 * in My List's in-progress row. waitFor drives every step: it idles the main looper until a lookup
 * yields non-null, and shown, row and the top-podcast helpers build on it, so no step assumes that
 * asynchronous loading has already finished. Playback is driven by calling the session callback
 * directly, because the service stays unbound.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.content.ComponentName
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.garlano.mytuner_podcasts_android.ui.country_dialog.ToolBarCountrySelectionDialogFragment
import com.garlano.mytuner_podcasts_android.ui.splash.SplashActivity
import com.squareup.picasso.PicassoProvider
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import stubserver.StandInServer

/**
 * The toolbar's country dialog and My List's in-progress row, walked from the launcher after a
 * finished onboarding (United States chosen).
 */
@RunWith(RobolectricTestRunner::class)
class CountryChangeTest {

    /**
     * MainActivity is rebuilt in setUp for each test.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Picasso gets its content provider here, because the test does not create it.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the URL is stored before the splash screen starts
        // loading.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MainRepository.SERVER_URL_KEY, server.baseUrl).commit()
        // The player service stays unbound (Robolectric's MediaController refuses queue items).
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PodcastPlayerMediaBrowserService::class.java))
        finishOnboarding(app)
        // MainActivity is built from the intent the splash screen started, so the main screen
        // receives whatever the splash screen put in it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        main = Robolectric.buildActivity(MainActivity::class.java, waitFor("the main screen") { shadowOf(splash).nextStartedActivity }).setup().get()
    }

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() { server = StandInServer.start() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * waitFor runs up to 200 rounds. Each round advances the main looper 50 ms, then evaluates
     * value, then sleeps 50 ms of real time. It returns the first non-null result and throws after
     * the last round. Callers turn boolean conditions into nulls with takeIf { it }.
     */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        repeat(200) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * shown waits for a view with this id under the window's decor view. The resource name keeps
     * the timeout message readable.
     */
    private fun <T : View> shown(id: Int): T = waitFor("view ${main.resources.getResourceName(id)}") { find<T>(main.window.decorView, id) }

    /**
     * The list scrolls to the position first, because a RecyclerView has no view holder for a
     * position until it is laid out; findViewHolderForAdapterPosition returns null until then.
     */
    private fun RecyclerView.row(position: Int): View = waitFor("row $position") {
        scrollToPosition(position)
        findViewHolderForAdapterPosition(position)
    }.itemView

    /**
     * firstText is the first text found in the view, or null if there is none.
     */
    private fun firstText(view: View): String? = texts(view).firstOrNull()

    /**
     * navigate clicks the bottom-navigation item, then idles the main looper so the resulting
     * fragment change runs before the next lookup.
     */
    private fun navigate(itemId: Int) {
        main.findViewById<View>(itemId).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Home's top podcasts grid, filled. */
    private fun homeTopPodcasts(): RecyclerView {
        // The top podcasts grid is the third page of Home's pager, so the adapter must have more
        // than two pages. The grid must also have more than two rows, because the second test
        // clicks row 2.
        val pager = shown<ViewPager>(R.id.home_view_pager_fragment_home)
        return waitFor("home's top podcasts") {
            ((pager.adapter?.takeIf { it.count > 2 }?.instantiateItem(pager, 2) as? Fragment)?.view?.findViewById<RecyclerView>(R.id.grid_recycler_view))
                ?.takeIf { (it.adapter?.itemCount ?: 0) > 2 }
        }
    }

    /**
     * The grid is fetched again on every round, so an adapter replaced by a reload is picked up.
     */
    private fun homeTopPodcastIs(name: String) = waitFor("home's top podcast: $name") { firstText(homeTopPodcasts().row(0))?.takeIf { it == name } }

    /**
     * The first row of Discovery's list holds a nested list of popular podcasts; its first row's
     * text must equal the name.
     */
    private fun discoveryTopPodcastIs(name: String) {
        waitFor("discovery's top podcasts: $name") {
            shown<RecyclerView>(R.id.rv_list_fragment_discovery).row(0)
                .findViewById<RecyclerView>(R.id.rv_podcast_list_popular_podcasts_dicovery_fragment)
                .takeIf { (it.adapter?.itemCount ?: 0) > 0 }?.let { firstText(it.row(0)) }?.takeIf { it == name }
        }
    }

    @Test
    fun theToolbarsCountryDialogChangesTheCountryAndHomeAndDiscoveryReload() {
        // Before the change, both Home and Discovery start with the United States' top podcast.
        homeTopPodcastIs("Morning Briefing")
        navigate(R.id.navigation_discover)
        discoveryTopPodcastIs("Morning Briefing")

        // The country dialog is opened through the toolbar menu item and then found by its
        // fragment tag.
        shadowOf(main).clickMenuItem(R.id.action_country_main_activity)
        val dialog = waitFor("the country dialog") {
            main.supportFragmentManager.findFragmentByTag(ToolBarCountrySelectionDialogFragment.TAG) as? DialogFragment
        }
        val list = waitFor("the countries") {
            dialog.view?.findViewById<RecyclerView>(R.id.rv_country_list_fragment_toolbar_country_selection_dialog)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
        }
        // The countries are listed in this order, so row 2 is Spain.
        assertEquals(listOf("United States", "United Kingdom", "Spain", "Mexico"), (0 until list.adapter!!.itemCount).map { firstText(list.row(it)) })
        list.row(2).performClick()
        ShadowLooper.idleMainLooper()

        // Selecting Spain stores "es" as the selected country code.
        assertEquals("es", PreferencesHelper.getInstance(main.application).getSelectedCountry()?.countryCode)
        // Discovery, on show when the country changed, and home, hidden then, show Spain's podcasts.
        discoveryTopPodcastIs("Noticias al Día")
        // Home was hidden when the country changed, so this step checks that it reloads once it is
        // shown again.
        navigate(R.id.navigation_home)
        homeTopPodcastIs("Noticias al Día")
    }

    @Test
    fun anEpisodePlayedFromAPodcastsDetailsShowsInMyListsInProgressRow() {
        // inProgress is the nested list in the first row of My List, looked up again on every
        // call.
        fun inProgress() = shown<RecyclerView>(R.id.rv_list_fragment_my_list).row(0).findViewById<RecyclerView>(R.id.rv_podcast_list_popular_podcasts_my_list_fragment_list)
        navigate(R.id.navigation_my_list)
        // No episode has played yet, so the in-progress row starts empty.
        assertEquals(0, inProgress().adapter!!.itemCount)
        // Deep Space Notes: no home tab holds its episodes, so they are not stored before one plays.
        navigate(R.id.navigation_home)
        // Row 2 of the top podcasts grid opens that podcast's details, whose episode list must
        // have at least two items.
        homeTopPodcasts().row(2).performClick()
        val episodes = waitFor("the episodes") { find<RecyclerView>(main.window.decorView, R.id.rv_episodes_fragment_podcast_details)?.takeIf { (it.adapter?.itemCount ?: 0) > 1 } }
        (0 until episodes.adapter!!.itemCount).map { episodes.row(it) }.first { texts(it).contains("Why Mars is red") }.performClick()

        // The player plays it and saves its progress on pause; the test makes the calls that the
        // activity's controller and its transport controls deliver. (The service's player is a
        // singleton, so only this test creates the service.)
        val player = Robolectric.buildService(PodcastPlayerMediaBrowserService::class.java).create().get()
        val catalog = (main.application as MyTunerPodcastApp).playerPodcastEpisodesCatalog
        // The click on the episode fills the player catalogue; the test waits until episode 10201
        // is in it.
        waitFor("the episodes in the player") { catalog.mediaItems.takeIf { it.any { item -> item.mediaId == "10201" } } }
        // The session callback is read from the service's private mCallback field by reflection.
        val session = player.javaClass.getDeclaredField("mCallback").apply { isAccessible = true }.get(player) as MediaSessionCompat.Callback
        // Each catalogue item is added to the queue, as the activity's controller would do.
        catalog.mediaItems.forEach { session.onAddQueueItem(it.description) }
        val controller = MediaControllerCompat(main, player.sessionToken!!)
        // Robolectric's audio output takes a whole episode at once, so playing lasts an instant:
        // the pause comes the moment it plays.
        var paused = false
        // The paused flag makes the callback pause only on the first STATE_PLAYING it sees.
        controller.registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                if (state?.state == PlaybackStateCompat.STATE_PLAYING && !paused) { paused = true; session.onPause() }
            }
        }, Handler(Looper.getMainLooper()))
        // The episode is started by its media id, with an empty Bundle of extras.
        session.onPlayFromMediaId("10201", Bundle())
        waitFor("playing, then paused") { paused.takeIf { it } }
        // The seek is to 2000 ms; the next wait requires both the paused state and that position.
        session.onSeekTo(2000)
        waitFor("paused at 2 s") { controller.playbackState?.takeIf { it.state == PlaybackStateCompat.STATE_PAUSED && it.position == 2000L } }
        // A further pause at 2 s; per the comment above, the player saves progress on pause.
        session.onPause()

        navigate(R.id.navigation_my_list)
        // My List must then hold exactly one in-progress item, and its row must contain the
        // episode's title.
        waitFor("the episode in progress") { inProgress().takeIf { it.adapter!!.itemCount == 1 }?.let { texts(it.row(0)) }?.takeIf { it.contains("Why Mars is red") } }
    }
}
