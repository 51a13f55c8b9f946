package com.garlano.mytuner_podcasts_android.ui

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.garlano.mytuner_podcasts_android.ui.splash.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StandInServer

/** The app rater: episodes played to their end, then the main screen's next start asks for a rating. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionServiceSession::class, SessionServiceController::class, SessionServiceTransportControls::class])
class AppRaterTest {

    private lateinit var server: StandInServer
    private lateinit var main: MainActivity
    private lateinit var player: PodcastPlayerMediaBrowserService

    @Before
    fun setUp() {
        server = StandInServer.start()
        player = startWithPlayer(server)
    }

    @After
    fun tearDown() {
        player.onDestroy()
        server.stop()
    }

    /** Starts the main screen from the launcher; the rater dialog it shows, if any. */
    private fun startMainScreen(): AlertDialog? {
        // Resetting means getLatestDialog cannot return a dialog left over from an earlier start.
        ShadowDialog.reset()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The main screen is built from the intent the splash started, as the launcher path does.
        main = Robolectric.buildActivity(MainActivity::class.java, waitFor("the main screen") { shadowOf(splash).nextStartedActivity }).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Only an AlertDialog whose texts include the rater title counts. Any other dialog gives
        // null.
        return (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { texts(it.window!!.decorView).contains(main.getString(R.string.app_rater_title)) }
    }

    @Test
    fun afterEnoughPlaysToTheEndTheNextStartAsksOnceAndNotAfterAFailedPlay() {
        // The first start has no plays yet, so there is no rating request.
        assertNull(startMainScreen())
        // Deep Space Notes' two episodes, chosen in turn on the main screen, play to their end.
        val preferences = PreferencesHelper.getInstance(main.application)
        waitFor("the player's connection") { main.playerController.getTransportControls() }
        // Each pass plays one episode to its end until the count reaches RATER_SUCCESS_PLAYS.
        while (preferences.getRaterSuccessPlays() < MainActivity.RATER_SUCCESS_PLAYS) {
            val plays = preferences.getRaterSuccessPlays()
            // The episode alternates by parity (even: 10201, odd: 10202), so the one just finished
            // is never chosen again.
            main.onPodcastEpisodeSelected(102, if (plays % 2 == 0) 10201 else 10202)
            // takeIf turns "not yet" into null, which keeps waitFor waiting.
            waitFor("a play to its end") { (preferences.getRaterSuccessPlays() > plays).takeIf { it } }
        }
        startMainScreen()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // "Later": not again in the same session (a day).
        assertNull(startMainScreen())

        // A day later, after an episode whose media the server does not have failed to play.
        preferences.setRaterLastSession(preferences.getRaterLastSession() - 1)
        val repository = MainRepository.getInstance(main.application)
        val (podcast, episodes) = runBlocking {
            (repository.getPodcastDetails(102) as GenericViewResult.Ok).value.podcastDetail!! to
                (repository.getPodcastEpisodes(102) as GenericViewResult.Ok).value.episodes!!
        }
        (main.application as MyTunerPodcastApp).playerPodcastEpisodesCatalog
            .setPlayerPodcastEpisodes(episodes.map { it.copy(mediaUrl = "${server.baseUrl}media/audio/missing.wav") }, podcast)
        // The other episode: the finished one in the player is not started over.
        val other = if (preferences.getLastPlayedEpisodeId() == 10201L) "10202" else "10201"
        SessionService.deliver { onPlayFromMediaId(other, Bundle()) }
        // A play failing on the missing media sets the error flag.
        waitFor("the failed play") { preferences.getRaterErrors().takeIf { it } }
        // A failed play keeps the rater from asking, even once a day has passed.
        assertNull(startMainScreen())
    }
}
