/*
 * Shows the selected country's genres in the generic titled list and sends taps to the host
 * activity through the adapter's selection interface. The view is inflated in onCreateView, and
 * onViewCreated sets the title, adapter and layout manager. onActivityCreated runs after both,
 * fetches the view model, starts its request and observes the genres, so the adapter already
 * exists when the first list arrives. An empty list broadcasts the empty-view message, and every
 * update hides the progress bar.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.category

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.DiscoveryCategoryListRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

/** Discovery's categories: the genres of the selected country; a tap opens a genre's podcasts. */
class DiscoveryCategoryFragment : BaseFragment() {
    companion object {
        val TAG = DiscoveryCategoryFragment::class.simpleName

        fun newInstance(): DiscoveryCategoryFragment {
            return DiscoveryCategoryFragment()
        }
    }

    /**
     * Set in onAttach before any view exists, handed to the adapter in onViewCreated, and cleared
     * in onDetach.
     */
    private var listenerGenreSelection: DiscoveryCategoryListRecyclerViewAdapter.GenreSelectionFragmentDiscoveryCategoryInterface? = null
    private lateinit var mGenreListAdapter: DiscoveryCategoryListRecyclerViewAdapter
    private lateinit var mDiscoveryCategoryViewModel: DiscoveryCategoryViewModel

    override fun getTitle(): String {
        return resources.getString(R.string.discovery_category_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_generic_list_with_title_on_top, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mDiscoveryCategoryViewModel = ViewModelProviders
            .of(this, ViewModelFactory.getInstance(requireActivity().application))
            .get(DiscoveryCategoryViewModel::class.java)

        // The request starts before the observer is added. LiveData still hands its latest value
        // to an observer that becomes active, so a fast result is not lost.
        mDiscoveryCategoryViewModel.requestCategoryTopCountryGenres()
        // genres is used as non-null here. An empty list broadcasts the empty view and still
        // reaches setGenres, which clears any earlier rows.
        mDiscoveryCategoryViewModel.genresList.observe(this, Observer { genres ->
            if (genres.isEmpty()) {
                context?.let {
                    val broadcastSenderManager = BroadcastSenderManager.getInstance()
                    val intent = broadcastSenderManager.createShowEmptyViewIntent(getString(R.string.no_info_text))
                    broadcastSenderManager.sendBroadcast(intent, it)
                }
            }
            // Hidden before the adapter update, for empty and non-empty lists alike.
            requireView().findViewById<ProgressBar>(R.id.list_progress_bar).visibility = View.INVISIBLE
            mGenreListAdapter.setGenres(genres)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses the same string resource that getTitle returns, read directly.
        view.findViewById<TextView>(R.id.tv_title_vertical_list_top_podcast_or_episode).text = getString(R.string.discovery_category_title)

        // listenerGenreSelection was set in onAttach, which precedes onViewCreated, so the adapter
        // gets the host activity.
        mGenreListAdapter = DiscoveryCategoryListRecyclerViewAdapter(listenerGenreSelection)
        val rvGenreList = view.findViewById<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical)
        rvGenreList.adapter = mGenreListAdapter
        rvGenreList.layoutManager = LinearLayoutManager(rvGenreList.context)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the genre interface fails at attach time with a RuntimeException.
        if (context is DiscoveryCategoryListRecyclerViewAdapter.GenreSelectionFragmentDiscoveryCategoryInterface) {
            listenerGenreSelection = context
        } else {
            throw RuntimeException("$context must implement GenreSelectionFragmentDiscoveryCategoryInterface")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listenerGenreSelection = null
    }
}
