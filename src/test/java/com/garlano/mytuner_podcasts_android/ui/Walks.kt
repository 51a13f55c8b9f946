package com.garlano.mytuner_podcasts_android.ui

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.preference.PreferenceManager
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.squareup.picasso.PicassoProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StandInServer

/** What a finished onboarding leaves: a registered device, the United States stored, the flag set. */
fun finishOnboarding(app: Application) {
    val repository = MainRepository.getInstance(app)
    runBlocking {
        repository.registerDevice()
        // The cast throws if the call failed; first throws if no country has the code "us".
        val us = (repository.getCountries() as GenericViewResult.Ok).value.first { it.countryCode == "us" }
        assertTrue(repository.syncPodcastFavorite(us, emptyList()) is GenericViewResult.Ok)
    }
}

/**
 * The app pointed at [server], with the player service bound as the system binds it on a device
 * (its binder handed over), after a finished onboarding; gives the service.
 */
fun startWithPlayer(server: StandInServer): PodcastPlayerMediaBrowserService {
    // Picasso takes its context from this provider, so it is set up before any screen loads an
    // image.
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val app = RuntimeEnvironment.getApplication()
    // commit, not apply: the URL is stored synchronously before the service below is built.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MainRepository.SERVER_URL_KEY, server.baseUrl).commit()
    val player = Robolectric.buildService(PodcastPlayerMediaBrowserService::class.java).create().get()
    // Binding to the player's component now yields this instance's binder, so screens connect to
    // this same service.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PodcastPlayerMediaBrowserService::class.java),
        player.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
    finishOnboarding(app)
    return player
}

/** Runs the main looper, its clock too (the seek bar's polling runs on it), until [value] gives something. */
fun <T> waitFor(what: String, value: () -> T?): T {
    repeat(300) {
        // Each try moves the looper clock 100 ms and sleeps 20 ms for background threads: 300
        // tries give 30 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        value()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

/** The view with this id under [view] that the user sees (hidden screens stay in the activity). */
@Suppress("UNCHECKED_CAST")
fun <T : View> find(view: View, id: Int): T? {
    // A hidden match is passed over, but its children are still searched.
    if (view.id == id && view.isShown) return view as T
    if (view is ViewGroup) for (i in 0 until view.childCount) find<T>(view.getChildAt(i), id)?.let { return it }
    return null
}

/** The texts [view] shows. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
