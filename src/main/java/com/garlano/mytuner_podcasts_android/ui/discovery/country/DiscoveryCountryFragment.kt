/*
 * Shows a titled vertical list of countries in a RecyclerView, filled by a view model that starts
 * fetching once the activity is created. The host activity must implement the country-selection
 * interface: onAttach stores it, onViewCreated hands it to the adapter, and onDetach clears it.
 * Each list the view model publishes hides the progress bar and replaces the adapter's items, and
 * an empty list also sends a broadcast asking for an empty view with a no-info message. The order
 * of callbacks matters, because the adapter built in onViewCreated must exist before the observer
 * registered in onActivityCreated fires.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.country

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
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.adapters.list.DiscoveryCountryListRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.list.DiscoveryCountryListRecyclerViewAdapter.CountrySelectionFragmentDicoveryInterface
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

class DiscoveryCountryFragment : BaseFragment() {

    private lateinit var mCountryViewModel: DiscoveryCountryViewModel

    /**
     * Set in onAttach and cleared in onDetach; the adapter keeps whatever value this holds when
     * onViewCreated runs.
     */
    private var listenerContrySelection: CountrySelectionFragmentDicoveryInterface? = null
    /**
     * Built in onViewCreated, which runs before onActivityCreated, so the observer below can use
     * it.
     */
    private lateinit var mCountryListAdapter: DiscoveryCountryListRecyclerViewAdapter

    override fun getTitle(): String {
        return resources.getString(R.string.discovery_country_title)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The `!!` throws if the fragment has no activity at this point.
        val factory = ViewModelFactory.getInstance(activity!!.application)

        mCountryViewModel = ViewModelProviders.of(this, factory).get(DiscoveryCountryViewModel::class.java)

        // Each call starts a new fetch, and the result arrives only through the LiveData observed
        // below.
        mCountryViewModel.requestDiscoveryCountries()

        // LiveData also hands a newly added observer the value it already holds, so a list fetched
        // earlier shows up at once.
        mCountryViewModel.getCountriesList().observe(this, Observer<List<Country>> { countries ->
            if (countries.isEmpty()) {
                // The broadcast is skipped when no context is available, but the empty list still
                // reaches the adapter below.
                context?.let {
                    val broadcastSenderManager = BroadcastSenderManager.getInstance()
                    broadcastSenderManager.sendBroadcast(broadcastSenderManager
                            .createShowEmptyViewIntent(getString(R.string.no_info_text)), it)
                }
            }

            // The progress bar is hidden for empty and non-empty results alike, and requireView
            // throws if the view is gone.
            requireView().findViewById<ProgressBar>(ViewIds.list_progress_bar).visibility = View.INVISIBLE
            mCountryListAdapter.setItems(countries)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        listenerContrySelection = null
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The title view and the list view in this layout are looked up by id in onViewCreated.
        return inflater.inflate(R.layout.fragment_generic_list_with_title_on_top, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvTitle = requireView().findViewById<TextView>(
                ViewIds.tv_title_vertical_list_top_podcast_or_episode)

        tvTitle.text = getString(R.string.discovery_country_title)


        // onAttach has already set the listener or thrown, so the adapter gets the host activity
        // here.
        mCountryListAdapter = DiscoveryCountryListRecyclerViewAdapter(listenerContrySelection)

        val mCountryListView = requireView().findViewById<RecyclerView>(
                ViewIds.rv_podcast_or_episode_list_vertical)
        mCountryListView.adapter = mCountryListAdapter
        mCountryListView.layoutManager = LinearLayoutManager(mCountryListView.context)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host without the interface fails at once, so the fragment never runs
        // without a selection handler.
        listenerContrySelection = if (context is CountrySelectionFragmentDicoveryInterface) {
            context
        } else {
            throw RuntimeException(
                    "$context must implement CountrySelectionFragmentDicoveryInterface")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmField
        val TAG = DiscoveryCountryFragment::class.simpleName

        fun newInstance(): DiscoveryCountryFragment = DiscoveryCountryFragment()
    }
}
