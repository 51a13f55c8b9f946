/*
 * Fills the shared podcast list with one genre's podcasts. newInstance stores the genre id and
 * name in the arguments, and getTitle reads the name back, or an empty string when it is absent.
 * loadPodcasts observes the view model's list, routing it to showPodcasts, before handing the view
 * model the genre id.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.category.podcast_list

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.ui.base.PodcastListFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

/** A genre's podcasts in the selected country. */
class DiscoveryGenresFragment : PodcastListFragment() {

    override fun getTitle(): String = arguments?.getString(EXTRA_GENRE_NAME) ?: ""

    override fun loadPodcasts() {
        val viewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(requireActivity().application))
            .get(DiscoveryCategoryGenresPodcastViewModel::class.java)
        viewModel.podcastsList.observe(this, Observer { showPodcasts(it) })
        // requireArguments throws when the fragment was not built through newInstance; a missing
        // id key reads as 0.
        viewModel.setGenre(requireArguments().getLong(EXTRA_GENRE_ID))
    }

    companion object {
        private const val EXTRA_GENRE_ID = "com.garlano.mytuner_podcasts_android.ui.discovery.category.podcast_list.EXTRA_GENRE_ID"
        private const val EXTRA_GENRE_NAME = "com.garlano.mytuner_podcasts_android.ui.discovery.category.podcast_list.EXTRA_GENRE_NAME"

        val TAG = DiscoveryGenresFragment::class.simpleName

        fun newInstance(genreId: Long, genreName: String): DiscoveryGenresFragment = DiscoveryGenresFragment().apply {
            arguments = Bundle().apply {
                putLong(EXTRA_GENRE_ID, genreId)
                putString(EXTRA_GENRE_NAME, genreName)
            }
        }
    }
}
