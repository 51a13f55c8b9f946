/*
 * Lets the user search by typing a query or by tapping one of the top searches listed under the
 * box. Both paths end in search, which hides the keyboard and the top-search views, shows the
 * results frame and passes the query to the activity-scoped SearchViewModel. The results frame
 * holds a SearchResultsFragment added in onCreateView. The top searches and the toast messages
 * come from the same view model, and loadTopSearches is called each time onActivityCreated runs.
 */
package com.garlano.mytuner_podcasts_android.ui.search

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.search.result.SearchResultsFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

/**
 * The search box with the country's top searches under it; a query (typed, or a top search
 * tapped) shows the results' podcasts and episodes tabs in place of the top searches.
 */
class SearchFragment : BaseFragment() {

    private lateinit var mSearchViewModel: SearchViewModel
    private lateinit var mTopSearchesAdapter: ArrayAdapter<String>

    override fun getTitle(): String = resources.getString(R.string.bottom_navigation_title_search)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        mTopSearchesAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1)
        val topSearches = view.findViewById<ListView>(R.id.lv_top_searches_fragment_search)
        topSearches.adapter = mTopSearchesAdapter
        // A tapped term is put in the box first, so the box shows what was searched.
        topSearches.setOnItemClickListener { _, _, position, _ ->
            mTopSearchesAdapter.getItem(position)?.let { term ->
                view.findViewById<EditText>(R.id.et_search_fragment_search).setText(term)
                search(term)
            }
        }
        // Either the IME search action or an Enter key starts a search. event is null for plain
        // IME actions, hence the safe call. Returning true consumes the action; any other action
        // is left to the default handling.
        view.findViewById<EditText>(R.id.et_search_fragment_search).setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                search(textView.text.toString())
                true
            } else false
        }
        // Adds the results fragment only on a fresh start, since after recreation the child
        // fragment manager restores it, and a second replace would not be needed.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_search_results_fragment_search, SearchResultsFragment(), SearchResultsFragment.TAG)
                .commit()
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        // Activity-scoped, so the results tabs read the same results.
        mSearchViewModel = ViewModelProviders.of(activity, ViewModelFactory.getInstance(activity.application))
            .get(SearchViewModel::class.java)
        // Each emission replaces the whole list with the terms of the new top searches.
        mSearchViewModel.topSearches.observe(this, Observer { topSearches ->
            mTopSearchesAdapter.clear()
            mTopSearchesAdapter.addAll(topSearches.map { it.term })
        })
        // A message is shown only when getContentIfNotHandled returns one, so an event that was
        // already handled gives no toast.
        mSearchViewModel._toast.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let { message ->
                val toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                // Placed at the bottom, raised 100 pixels from the edge.
                toast.setGravity(Gravity.BOTTOM, 0, 100)
                toast.show()
            }
        })
        mSearchViewModel.loadTopSearches()
    }

    /**
     * The results frame stays shown afterwards; nothing here brings the top searches back.
     */
    private fun search(query: String) {
        val view = requireView()
        dismissKeyboard(view.windowToken)
        view.findViewById<TextView>(R.id.tv_top_searches_title_fragment_search).visibility = View.GONE
        view.findViewById<View>(R.id.lv_top_searches_fragment_search).visibility = View.GONE
        view.findViewById<View>(R.id.fl_search_results_fragment_search).visibility = View.VISIBLE
        mSearchViewModel.setQuery(query)
    }

    companion object {
        val TAG = SearchFragment::class.simpleName

        fun newInstance(): SearchFragment = SearchFragment()
    }
}
