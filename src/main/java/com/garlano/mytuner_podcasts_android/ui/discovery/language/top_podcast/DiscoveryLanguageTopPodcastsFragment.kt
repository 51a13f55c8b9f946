/*
 * Fills the shared podcast list with the top podcasts in one language. newInstance stores the
 * language id and name as arguments, and the name becomes the title, or an empty string if
 * missing. loadPodcasts observes the view model's list through showPodcasts and then requests that
 * language's podcasts by id.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.language.top_podcast

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.ui.base.PodcastListFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

/** The top podcasts in a language. */
class DiscoveryLanguageTopPodcastsFragment : PodcastListFragment() {

    override fun getTitle(): String = arguments?.getString(EXTRA_LANGUAGE_NAME) ?: ""

    override fun loadPodcasts() {
        val viewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(requireActivity().application))
            .get(DiscoveryLanguageTopPodcastViewModel::class.java)
        viewModel.podcastsList.observe(this, Observer { showPodcasts(it) })
        // A missing id key is passed on as an empty string; requireArguments throws if there are
        // no arguments at all.
        viewModel.requestTopPodcastsLanguage(requireArguments().getString(EXTRA_LANGUAGE_ID, ""))
    }

    companion object {
        private const val EXTRA_LANGUAGE_ID = "com.garlano.mytuner_podcasts_android.ui.discovery.language.top_podcast.EXTRA_LANGUAGE_ID"
        private const val EXTRA_LANGUAGE_NAME = "com.garlano.mytuner_podcasts_android.ui.discovery.language.top_podcast.EXTRA_LANGUAGE_NAME"

        val TAG = DiscoveryLanguageTopPodcastsFragment::class.simpleName

        fun newInstance(languageId: String, languageName: String): DiscoveryLanguageTopPodcastsFragment =
            DiscoveryLanguageTopPodcastsFragment().apply {
                // Keeping both values in the arguments lets a recreated fragment still request the
                // same language and show its name.
                arguments = Bundle().apply {
                    putString(EXTRA_LANGUAGE_ID, languageId)
                    putString(EXTRA_LANGUAGE_NAME, languageName)
                }
            }
    }
}
