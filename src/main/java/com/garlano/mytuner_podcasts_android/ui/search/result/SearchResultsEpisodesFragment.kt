/*
 * Shows the episodes found by the latest search, as the second results tab. It reads the same
 * activity-scoped SearchViewModel as the podcasts tab: the episode results fill the adapter, and
 * the search spinner flag swaps the progress bar and the list. The host activity must implement
 * EpisodeSelectionInterface. onAttach keeps it and onCreateView passes it to the adapter, so this
 * relies on onAttach running first.
 */
package com.garlano.mytuner_podcasts_android.ui.search.result

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.BasicEpisodeVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.search.SearchViewModel
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import java.lang.ref.WeakReference

/** The episodes a search found: the search results' second tab. */
class SearchResultsEpisodesFragment : BaseFragment() {

    /**
     * Set in onAttach, which runs before onCreateView reads it; null after onDetach.
     */
    private var mEpisodeListener: BaseFragment.EpisodeSelectionInterface? = null

    private lateinit var mListAdapterSearchResults: BasicEpisodeVerticalRecyclerViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_search_results_list, container, false)
        mListAdapterSearchResults = BasicEpisodeVerticalRecyclerViewAdapter(mEpisodeListener, WeakReference(requireContext()))
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_podcasts)
        // Tells RecyclerView that item changes do not alter its own size, so it can skip measuring
        // itself again.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mListAdapterSearchResults
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val currentActivity = requireActivity()
        mListAdapterSearchResults.setApp(currentActivity.application)
        // The same activity-scoped view model as the podcasts tab.
        val searchViewModel = ViewModelProviders.of(currentActivity, ViewModelFactory.getInstance(currentActivity.application))
            .get(SearchViewModel::class.java)
        // A null result is ignored, and the previous episodes stay listed.
        searchViewModel._search_result_episodes.observe(this, Observer { newSearchResult ->
            if (newSearchResult != null) mListAdapterSearchResults.setItems(newSearchResult)
        })
        // Exactly one of the two views is visible: the spinner while searching, the list
        // otherwise. INVISIBLE keeps both in the layout.
        searchViewModel._spinnerSearch.observe(this, Observer { isSpinnerSearch ->
            requireView().findViewById<View>(R.id.search_progress_bar).visibility = if (isSpinnerSearch) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<View>(R.id.recycler_view_podcasts).visibility = if (isSpinnerSearch) View.INVISIBLE else View.VISIBLE
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails the attach with the exception below.
        if (context is BaseFragment.EpisodeSelectionInterface) {
            mEpisodeListener = context
        } else {
            throw RuntimeException("$context must implement EpisodeSelectionInterface")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mEpisodeListener = null
    }

    companion object {
        val TAG: String? = SearchResultsEpisodesFragment::class.simpleName

        fun newInstance(): BaseFragment = SearchResultsEpisodesFragment()
    }
}
