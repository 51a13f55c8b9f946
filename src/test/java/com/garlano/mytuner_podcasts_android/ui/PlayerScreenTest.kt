package com.garlano.mytuner_podcasts_android.ui

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.library.discretescrollview.DiscreteScrollView
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.garlano.mytuner_podcasts_android.ui.splash.SplashActivity
import com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar.MediaSeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StandInServer

/** The player screen, from an episode tapped in a podcast's details on the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionServiceSession::class, SessionServiceController::class, SessionServiceTransportControls::class])
class PlayerScreenTest {

    private lateinit var server: StandInServer
    private lateinit var main: MainActivity
    private lateinit var player: PodcastPlayerMediaBrowserService

    @Before
    fun setUp() {
        server = StandInServer.start()
        player = startWithPlayer(server)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        main = Robolectric.buildActivity(MainActivity::class.java, waitFor("the main screen") { shadowOf(splash).nextStartedActivity }).setup().get()
    }

    @After
    fun tearDown() {
        // The player service is destroyed before the server stops.
        player.onDestroy()
        server.stop()
    }

    private fun RecyclerView.row(position: Int): View = waitFor("row $position") {
        // Returns null while the adapter has no row at this position, so the scroll never targets
        // a missing row. The wait retries until the row exists.
        if ((adapter?.itemCount ?: 0) <= position) return@waitFor null
        scrollToPosition(position)
        findViewHolderForAdapterPosition(position)
    }.itemView

    @Test
    fun aTappedEpisodePlaysInThePlayerWhoseControlsWork() {
        // Robolectric's audio output takes a whole episode at once, so playing lasts an instant:
        // the user presses Pause the moment it shows.
        val playPause = main.findViewById<Button>(R.id.b_play_pause_main_activity)
        var pausePressed = false
        playPause.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.toString() != main.getString(R.string.player_pause_button)) return
                // The listener is removed first so that the click, which changes the text again,
                // doesn't trigger it again.
                playPause.removeTextChangedListener(this)
                // performClick returns true only when a click listener ran, so pausePressed
                // confirms the press reached the button's handler.
                pausePressed = playPause.performClick()
            }
        })

        // Home's third podcast, Deep Space Notes: its second episode (3 s) tapped in its details.
        val pager = waitFor("home's tabs") { find<ViewPager>(main.window.decorView, R.id.home_view_pager_fragment_home)?.takeIf { (it.adapter?.count ?: 0) > 0 } }
        (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).requireView().findViewById<RecyclerView>(R.id.grid_recycler_view).row(2).performClick()
        val episodes = waitFor("the details' episodes") { find<RecyclerView>(main.window.decorView, R.id.rv_episodes_fragment_podcast_details) }
        waitFor("the episode's row") {
            (0..1).map { episodes.row(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_title_basic_episode_vertical_list_row).text == "Counting exoplanets" && it.hasOnClickListeners() }
        }.performClick()

        // The player plays it in the mini player, where Pause stops it; the carousel, opened on the
        // title, then shows the podcast's episodes, the tapped one current.
        val carousel = main.findViewById<DiscreteScrollView>(R.id.dsv_episodes_main_activity)
        waitFor("the carousel") { carousel.adapter?.itemCount?.takeIf { it == 2 } }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_mini_player_main_activity).visibility)
        waitFor("Pause pressed") { pausePressed.takeIf { it } }
        waitFor("Play shown") { playPause.text.toString().takeIf { it == main.getString(R.string.player_play_button) } }
        main.findViewById<View>(R.id.tv_player_title_main_activity).performClick()
        // The tapped episode is the second of the podcast's two episodes.
        assertEquals(1, carousel.currentItem)
        assertEquals("Counting exoplanets", main.findViewById<TextView>(R.id.tv_player_title_main_activity).text.toString())
        fun seekBar(position: Int) = waitFor("carousel item $position") { carousel.findViewHolderForAdapterPosition(position) }
            .itemView.findViewById<MediaSeekBar>(R.id.sb_episode_activity_main_player_max_dsv_episode_item)
        // The seek bar counts in seconds: a max of 3 is the 3 s episode, and progress 1 becomes
        // position 1000 ms.
        waitFor("the episode's length on the seek bar") { seekBar(1).takeIf { it.max == 3 } }

        // The seek bar's drag: the paused player stays at 1 s; Play then plays it on to its end.
        seekBar(1).progress = 1
        // Setting progress alone doesn't seek. The stop-tracking callback sends the seek, as the
        // end of a drag would.
        seekBar(1).onStopTrackingTouch(seekBar(1))
        // A controller on the service's session token reads the playback state straight from the
        // session.
        val service = MediaControllerCompat(main, player.sessionToken!!)
        waitFor("paused at 1 s") { service.playbackState.takeIf { it.state == PlaybackStateCompat.STATE_PAUSED && it.position == 1000L } }
        playPause.performClick()
        waitFor("the seek bar at the end") { seekBar(1).takeIf { it.progress == 3 } }

        // The carousel's other episode (4 s), swiped to and tapped, plays.
        carousel.scrollToPosition(0)
        waitFor("the first episode's page") { carousel.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        waitFor("the first episode played") { seekBar(0).takeIf { it.max == 4 && it.progress == 4 } }
        // The episode heard last, which the alarm plays when none is chosen.
        assertEquals(10201L, PreferencesHelper.getInstance(main.application).getLastPlayedEpisodeId())
    }
}
