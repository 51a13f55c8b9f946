/*
 * Fills the shared podcast list with one country's top podcasts. newInstance stores the country
 * code and name as arguments, and the name becomes the title, or an empty string if missing.
 * loadPodcasts observes the view model's podcastList through showPodcasts and only then requests
 * the podcasts for the stored code.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.country.top_podcasts

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.ui.base.PodcastListFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

/** The top podcasts of a country picked in Discovery. */
class DiscoveryTopPodcastsByCountryFragment : PodcastListFragment() {

    override fun getTitle(): String = arguments?.getString(EXTRA_COUNTRY_NAME) ?: ""

    override fun loadPodcasts() {
        val viewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(requireActivity().application))
            .get(DiscoveryCountryTopPodcastsViewModel::class.java)
        viewModel.podcastList.observe(this, Observer { showPodcasts(it) })
        // A missing code key is passed on as an empty string; requireArguments throws if there are
        // no arguments at all.
        viewModel.requestContryPodcasts(requireArguments().getString(EXTRA_COUNTRY_CODE, ""))
    }

    companion object {
        private const val EXTRA_COUNTRY_CODE = "com.garlano.mytuner_podcasts_android.ui.discovery.country.top_podcasts.EXTRA_COUNTRY_CODE"
        private const val EXTRA_COUNTRY_NAME = "com.garlano.mytuner_podcasts_android.ui.discovery.country.top_podcasts.EXTRA_COUNTRY_NAME"

        val TAG = DiscoveryTopPodcastsByCountryFragment::class.simpleName

        fun newInstance(countryCode: String, countryName: String): DiscoveryTopPodcastsByCountryFragment =
            DiscoveryTopPodcastsByCountryFragment().apply {
                // Keeping both values in the arguments lets a recreated fragment still know its
                // country and title.
                arguments = Bundle().apply {
                    putString(EXTRA_COUNTRY_CODE, countryCode)
                    putString(EXTRA_COUNTRY_NAME, countryName)
                }
            }
    }
}
