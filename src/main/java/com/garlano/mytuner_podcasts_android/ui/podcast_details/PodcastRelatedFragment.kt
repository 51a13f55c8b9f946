/*
 * Lists the podcasts related to one podcast, using PodcastListFragment for the list itself and its
 * own fragment-scoped PodcastDetailViewModel for the data. loadPodcasts observes the podcast's
 * details, whose name becomes the title, and the related podcasts, which go to showPodcasts. It
 * then requests the details for the id that newInstance put in the arguments.
 */
package com.garlano.mytuner_podcasts_android.ui.podcast_details

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.ui.base.PodcastListFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

/** The podcasts the server relates to a podcast. */
class PodcastRelatedFragment : PodcastListFragment() {
    private var mTitle = ""

    override fun getTitle(): String = mTitle

    override fun loadPodcasts() {
        val viewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(requireActivity().application))
            .get(PodcastDetailViewModel::class.java)
        // The title view lookup is optional: with no view yet, or no such view in it, only mTitle
        // changes.
        viewModel.podcastDetails.observe(this, Observer { podcast -> podcast?.let {
            mTitle = it.name
            view?.findViewById<TextView>(R.id.tv_title_vertical_list_top_podcast_or_episode)?.text = mTitle
        } })
        viewModel.relatedPodcasts.observe(this, Observer { showPodcasts(it) })
        viewModel.requestPodcastDetails(requireArguments().getLong(EXTRA_PODCAST_ID))
    }

    companion object {
        private const val EXTRA_PODCAST_ID = "com.garlano.mytuner_podcasts_android.ui.podcast_details.EXTRA_RELATED_PODCAST_ID"

        val TAG = PodcastRelatedFragment::class.simpleName

        fun newInstance(podcastId: Long): PodcastRelatedFragment = PodcastRelatedFragment().apply {
            arguments = Bundle().apply { putLong(EXTRA_PODCAST_ID, podcastId) }
        }
    }
}
