/*
 * Shows the podcast half of the search results as a list. The host context supplies a selection
 * listener in onAttach, and onCreateView builds the list adapter around it. Later,
 * onActivityCreated gives the adapter the application and subscribes to the activity-scoped
 * SearchViewModel. The model's podcast list fills the adapter, and its spinner flag switches
 * between showing the progress bar and showing the list. A receiver for "favorite-changed"
 * broadcasts redraws the list; it is registered in onActivityCreated and unregistered in
 * onDestroy.
 */
package com.garlano.mytuner_podcasts_android.ui.search.result

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.ExtendedPodcastsVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.search.SearchViewModel
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import java.lang.ref.WeakReference

class SearchResultsPodcastFragment : BaseFragment() {

    /**
     * Set in onAttach and cleared in onDetach; onCreateView passes whatever value it holds at that
     * moment to the adapter.
     */
    private var mPodcastListener: BaseFragment.PodcastSelectionInterface? =
        null

    private lateinit var mListAdapterSearchResults: ExtendedPodcastsVerticalRecyclerViewAdapter

    private lateinit var mSearchViewModel: SearchViewModel

    private lateinit var favoriteBroadcastReceiver: BroadcastReceiver

    /**
     * Both look the view up on every access through requireView, so they throw if read while the
     * fragment has no view.
     */
    private val search_progress_bar: View get() = requireView().findViewById(R.id.search_progress_bar)
    private val recycler_view_podcasts: View get() = requireView().findViewById(R.id.recycler_view_podcasts)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val currentActivity = activity ?: throw Exception("Invalid Activity reference in fragment $TAG")
        val application = currentActivity.application
        mListAdapterSearchResults.setApp(application)

        val viewModelFactory = ViewModelFactory.getInstance(application)
        // The model is scoped to the activity, so any other fragment of that activity asking for
        // SearchViewModel gets this same instance and its data.
        mSearchViewModel = ViewModelProviders.of(currentActivity, viewModelFactory).get(
            SearchViewModel::class.java
        )

        val searchResultsLiveData =
            mSearchViewModel._search_result_podcasts
        // Null emissions are ignored. A list also hides the progress bar.
        searchResultsLiveData.observe(this, Observer<List<Podcast>> { newSearchResult ->
            if (newSearchResult != null) {
                mListAdapterSearchResults.setItems(newSearchResult)
                // Only the progress bar is hidden here; the list's visibility is left to the
                // spinner observer.
                search_progress_bar.visibility = View.INVISIBLE
            }
        })

        val spinnerSearchLiveData =
            mSearchViewModel._spinnerSearch
        spinnerSearchLiveData.observe(
            this,
            Observer { isSpinnerSearch ->
                search_progress_bar.visibility = if (isSpinnerSearch) View.VISIBLE else View.INVISIBLE
                // The bar and the list are shown alternately: true shows the bar and hides the
                // list, and false does the reverse.
                if (isSpinnerSearch) {
                    recycler_view_podcasts.visibility = View.INVISIBLE
                } else {
                    recycler_view_podcasts.visibility = View.VISIBLE
                }
            })

        favoriteBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The intent is not read; any broadcast on this action rebinds all rows.
                mListAdapterSearchResults.notifyDataSetChanged()
            }
        }
        context?.let {
            BroadcastSenderManager.getInstance().registerBroadcastReceiver(
                favoriteBroadcastReceiver,
                "favorite-changed", it
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same manager and receiver as registration, so favorite changes stop reaching
        // this fragment once it is destroyed.
        context?.let {
            BroadcastSenderManager.getInstance()
                .unregisterBroadcastReceiver(favoriteBroadcastReceiver, it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        mPodcastListener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.fragment_search_results_list, container, false)

        val context = context
        if (context != null) {
            // Assigned only when a context exists; the adapter lines below rely on this, since
            // reading an unassigned lateinit property throws.
            mListAdapterSearchResults =
                ExtendedPodcastsVerticalRecyclerViewAdapter(mPodcastListener, WeakReference(context))
        }

        // Set the adapter
        val recyclerView = view.findViewById<RecyclerView>(
            R.id.recycler_view_podcasts
        )
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mListAdapterSearchResults
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context checked is the one being attached to; any other type aborts attachment with
        // a RuntimeException.
        if (context is BaseFragment.PodcastSelectionInterface) {
            mPodcastListener =
                context
        } else {
            throw RuntimeException(
                "The parent fragment must implement PodcastSelectionInterface"
            )
        }
    }

    companion object {

        @JvmField
        val TAG: String? =
            SearchResultsPodcastFragment::class.simpleName

        fun newInstance(): BaseFragment {
            return SearchResultsPodcastFragment()
        }
    }
}
