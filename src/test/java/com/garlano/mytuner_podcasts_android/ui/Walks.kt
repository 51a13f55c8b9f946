package com.garlano.mytuner_podcasts_android.ui

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue

/** What a finished onboarding leaves: a registered device, the United States stored, the flag set. */
fun finishOnboarding(app: Application) {
    val repository = MainRepository.getInstance(app)
    runBlocking {
        repository.registerDevice()
        val us = (repository.getCountries() as GenericViewResult.Ok).value.first { it.countryCode == "us" }
        assertTrue(repository.syncPodcastFavorite(us, emptyList()) is GenericViewResult.Ok)
    }
}

/** The view with this id under [view] that the user sees (hidden screens stay in the activity). */
@Suppress("UNCHECKED_CAST")
fun <T : View> find(view: View, id: Int): T? {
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
