/*
 * Hosts the search results screen. Once its layout is inflated, it fills a ViewPager with a
 * podcast page and an episode page, then binds a TabLayout to that pager so that each tab selects
 * one page.
 */
package com.garlano.mytuner_podcasts_android.ui.search.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.tab.TitledFragmentStatePagerAdapter
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.google.android.material.tabs.TabLayout

class SearchResultsFragment : BaseFragment() {

    companion object {
        @JvmField
        val TAG: String? =
            SearchResultsFragment::class.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_search_results,
            container,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The child fragment manager nests both pages under this fragment, so they follow its
        // lifecycle rather than the activity's.
        val fragmentAdapter =
            TitledFragmentStatePagerAdapter(getChildFragmentManager())
        val podcastFragment: BaseFragment =
            SearchResultsPodcastFragment.newInstance()
        val podcastTitle: String =
            getString(R.string.search_results_podcast_tab)
        // Pages are indexed in the order they are added: the podcast page is position 0 and the
        // episodes page is position 1.
        fragmentAdapter.addFragment(podcastFragment, podcastTitle)

        val episodesFragment: BaseFragment =
            SearchResultsEpisodesFragment.newInstance()
        val episodesTitle: String =
            getString(R.string.search_results_episodes_tab)
        fragmentAdapter.addFragment(episodesFragment, episodesTitle)

        val searchResultViewPager: ViewPager =
            view.findViewById(R.id.rv_search_results_podcasts_view_pager)
        searchResultViewPager.setAdapter(fragmentAdapter)
        val searchResultTabLayout: TabLayout =
            view.findViewById(R.id.tl_search_results_podcasts_tab_layout)
        // setupWithViewPager builds its tabs from the pager's adapter, so the adapter has to be
        // set on the pager beforehand.
        searchResultTabLayout.setupWithViewPager(searchResultViewPager)
    }
}
