/*
 * Fills the shared podcast list with the top podcasts from MoreTopPodcastsViewModel. loadPodcasts
 * observes topPodcastsList, sending each value to showPodcasts, and then calls loadTopPodcasts.
 * The title is a fixed string resource, and no arguments are needed.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.top_podcasts

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.ui.base.PodcastListFragment
import com.garlano.mytuner_podcasts_android.ui.toppodcasts.MoreTopPodcastsViewModel
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

/** "More" of Discovery's top podcasts row. */
class DiscoveryTopPodcastsFragment : PodcastListFragment() {

    override fun getTitle(): String = resources.getString(R.string.discovery_top_podcast_title)

    override fun loadPodcasts() {
        val viewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(requireActivity().application))
            .get(MoreTopPodcastsViewModel::class.java)
        viewModel.topPodcastsList.observe(this, Observer { showPodcasts(it) })
        viewModel.loadTopPodcasts()
    }

    companion object {
        val TAG = DiscoveryTopPodcastsFragment::class.simpleName

        fun newInstance(): DiscoveryTopPodcastsFragment = DiscoveryTopPodcastsFragment()
    }
}
