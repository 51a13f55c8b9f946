/*
 * Tests the launcher path through onboarding in Robolectric. SplashActivity must start
 * OnboardingActivity on a first run. Onboarding then subscribes a podcast, survives a recreate,
 * submits a picked genre and opens MainActivity, and a second launch goes straight to the main
 * screen. Before each test, reflection clears the static instance field of three singletons, and
 * the server URL is written to the default preferences. Checks poll through waitFor, and
 * nextActivity and clickItem build on it.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.app.Activity
import android.content.Intent
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import com.garlano.mytuner_podcasts_android.ui.onboarding.OnBoardingViewModel
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.garlano.mytuner_podcasts_android.ui.onboarding.OnboardingActivity
import com.garlano.mytuner_podcasts_android.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import stubserver.StandInServer

/** The start and onboarding, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Created fresh in every setUp and stopped in tearDown.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        // Each test has a fresh application: the singletons built on the previous one go.
        for (singleton in listOf(ViewModelFactory::class.java, PreferencesHelper::class.java, FavoritesManager::class.java)) {
            // getDeclaredField throws NoSuchFieldException if a class lacks an "instance" field.
            // set(null, null) works only on a static field and clears the object held there.
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // On a device Picasso's own content provider gives it the app's context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // commit() writes synchronously, so the URL is stored before the splash screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString(MainRepository.SERVER_URL_KEY, server.baseUrl).commit()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls up to 200 times with a 50 ms sleep after each null, so it gives up after about 10 s of
     * sleeping plus looper work.
     */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun nextActivity(activity: Activity): Intent =
        waitFor("the next activity") { shadowOf(activity).nextStartedActivity }

    /**
     * With viewId null the row itself is clicked; otherwise the child with that id inside the row
     * is clicked.
     */
    private fun RecyclerView.clickItem(position: Int, viewId: Int? = null) {
        waitFor("row $position") { findViewHolderForAdapterPosition(position) }.itemView.let { row ->
            (if (viewId == null) row else row.findViewById(viewId)).performClick()
        }
    }

    @Test
    fun onboardingFromTheLauncherSubscribesPicksGenresAndIsNotShownAgain() {
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = nextActivity(splash)
        // On a first run, with onboarding not yet done, the splash must lead to onboarding.
        assertEquals(OnboardingActivity::class.java.name, next.component?.className)

        // The server's countries, the device's (en-US) preselected, then its top podcasts.
        val controller = Robolectric.buildActivity(OnboardingActivity::class.java, next).setup()
        // A var, because recreate() below replaces the activity instance.
        var onboarding = controller.get()
        val countries = onboarding.findViewById<RecyclerView>(R.id.rv_country_flag_list_on_boarding_subscribe_your_favorite_podcast)
        waitFor("the countries") { countries.adapter?.itemCount?.takeIf { it > 0 } }
        // The server's list is expected to hold exactly four countries.
        assertEquals(4, countries.adapter?.itemCount)
        // Same activity and same factory as the screen uses, so this returns the activity's
        // existing OnBoardingViewModel rather than a new one.
        val viewModel = ViewModelProviders.of(onboarding, ViewModelFactory.getInstance(app)).get(OnBoardingViewModel::class.java)
        assertEquals("us", viewModel.countrySelected.value?.countryCode)
        val podcasts = onboarding.findViewById<RecyclerView>(R.id.rv_podcasts_fragment_on_boarding_podcasts_list)
        waitFor("the top podcasts") { podcasts.adapter?.itemCount?.takeIf { it > 0 } }
        podcasts.clickItem(0, R.id.ib_subscribe_podcast_extended_podcast_list_row)
        // Index 0 of the view model's list matches row 0, whose subscribe button was just clicked.
        val subscribedId = viewModel.countryTopPodcastsList.value!!.getValue[0].id
        // Polled, since the subscription completes asynchronously.
        waitFor("the subscription") { FavoritesManager.getInstance(app).isFavorite(subscribedId).takeIf { it } }

        // Next: the country's genres; the screen turned (the activity made anew), one picked, then
        // submit sends it and opens the main screen, where that genre's tab comes first.
        onboarding.findViewById<Button>(R.id.b_next_submit_on_boarding).performClick()
        // More than one genre is needed because index 1 is picked below.
        waitFor("the genres") { viewModel.countryGenresList.value?.takeIf { it.size > 1 } }
        // recreate() destroys and rebuilds the activity. The view model kept above still holds the
        // lists, so the views are looked up again on the new instance.
        onboarding = controller.recreate().get()
        val genres = onboarding.findViewById<RecyclerView>(R.id.rv_genres_fragment_on_board_select_podcast_genres)
        waitFor("the genres") { genres.adapter?.itemCount?.takeIf { it > 1 } }
        genres.clickItem(1)
        onboarding.findViewById<Button>(R.id.b_next_submit_on_boarding).performClick()
        // Submitting must start MainActivity.
        assertEquals(MainActivity::class.java.name, nextActivity(onboarding).component?.className)
        // Fetched directly from MainRepository, so the tab order saved for the country is checked
        // rather than what the screen shows.
        val homeTabs = runBlocking { MainRepository.getInstance(app).fetchHomeTabs(viewModel.countrySelected.value!!) }
        // Tab 4 must be GENRE_ followed by the picked genre's id; a picked genreId of 7, for
        // example, gives the key GENRE_7.
        assertEquals("GENRE_${viewModel.countryGenresList.value!![1].genreId}", (homeTabs as GenericViewResult.Ok).value[4].key)

        // The next start goes straight to the main screen.
        val secondStart = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With onboarding finished, the next splash launch must start MainActivity.
        assertEquals(MainActivity::class.java.name, nextActivity(secondStart).component?.className)
    }
}
