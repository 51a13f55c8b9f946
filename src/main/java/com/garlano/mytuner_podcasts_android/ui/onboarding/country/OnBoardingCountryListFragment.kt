/*
 * Shows the onboarding country list in a vertical RecyclerView, fed by the activity-scoped
 * OnBoardingViewModel, and highlights and scrolls to the country that matches the device's country
 * code. onCreateView builds the list and adapter. onActivityCreated gets the view model, wires
 * observers for the spinner, retry text and country list, and creates the broadcast receiver.
 * onStart and onStop register and unregister that receiver for "location-changed", which reruns
 * the auto-selection. Every selection, tapped or automatic, goes through listCountrySelected,
 * which updates the adapter highlight and passes the country to the view model.
 */
package com.garlano.mytuner_podcasts_android.ui.onboarding.country

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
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
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.adapters.list.CountryListOnBoardingRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.onboarding.OnBoardingViewModel
import com.garlano.mytuner_podcasts_android.ui.onboarding.countrypodcasts.OnBoardCountryPodcastsFragment
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

class OnBoardingCountryListFragment : BaseFragment(), CountryListOnBoardingRecyclerViewAdapter.OnBordingCountrySelectionFragmentInterface {

    companion object {
        val TAG = OnBoardingCountryListFragment::class.simpleName

        fun newInstance(): OnBoardingCountryListFragment = OnBoardingCountryListFragment()
    }

    private lateinit var mListCountryAdapter: CountryListOnBoardingRecyclerViewAdapter
    private lateinit var mBoardViewModel: OnBoardingViewModel
    private lateinit var rvCountries: RecyclerView
    private lateinit var mBroadcastReceiver: BroadcastReceiver

    // Forwards the list's scroll state changes to the parent onboarding fragment
    val countryListListener = object :RecyclerView.OnScrollListener(){
        // Acts only when the parent is null or an OnBoardCountryPodcastsFragment; with a null
        // parent the safe casts give null, so nothing is called. SCROLL_STATE_SETTLING is not
        // handled, so a fling reports dragging and later idle.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val parentFragment = parentFragment
            if (parentFragment == null || parentFragment is OnBoardCountryPodcastsFragment)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> (parentFragment as? OnBoardCountryPodcastsFragment)?.notScrollingCountries()
                    RecyclerView.SCROLL_STATE_DRAGGING -> (parentFragment as? OnBoardCountryPodcastsFragment)?.scrollingCountries()
                }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        }
    }

    /**
     * The code from getCountryCode wins, and the network country ISO is used only when it is
     * empty. Matching ignores case, so "pt" selects a country whose code is "PT".
     */
    private fun scrollToSelectedCountry() {
        if (activity != null) {
            var countrySearch = NetworkUtils.getCountryCode(requireContext())
            if (countrySearch.isEmpty()) {
                countrySearch = NetworkUtils.getNetworkCountryIso(requireContext())
            }
            // Matches the code against each country's code. Null when the list is not loaded yet,
            // -1 when nothing matches; both skip the selection below.
            val selectedCountryPosition = mBoardViewModel.countryList.value?.indexOfFirst { it.countryCode.equals(countrySearch, ignoreCase = true) }
            if (selectedCountryPosition != -1) {
                selectedCountryPosition?.let {
                    // Goes through listCountrySelected so the view model's country changes too,
                    // not just the highlight.
                    listCountrySelected(it)
                    rvCountries.scrollToPosition(it)
                }
            }
        }
    }

    /**
     * The receiver is lateinit and is assigned in onActivityCreated, which the fragment lifecycle
     * runs before onStart. Location changes are handled only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        BroadcastSenderManager.getInstance().registerBroadcastReceiver(mBroadcastReceiver, "location-changed", MyTunerPodcastApp.getInstance())
    }

    override fun onStop() {
        super.onStop()
        BroadcastSenderManager.getInstance().unregisterBroadcastReceiver(mBroadcastReceiver, MyTunerPodcastApp.getInstance())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v: View = inflater.inflate(R.layout.fragment_on_boarding_country_list, container, false)
        mListCountryAdapter = CountryListOnBoardingRecyclerViewAdapter(this)
       // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so it
       // can skip a full relayout on data updates.
       v.findViewById<RecyclerView>(ViewIds.rv_country_flag_list_on_boarding_subscribe_your_favorite_podcast)!!.run {
           this.setHasFixedSize(true)
           this.layoutManager = LinearLayoutManager(v.findViewById<RecyclerView>(ViewIds.rv_country_flag_list_on_boarding_subscribe_your_favorite_podcast)!!.context, RecyclerView.VERTICAL, false)
           this.adapter = mListCountryAdapter
       }
        v.findViewById<RecyclerView>(ViewIds.rv_country_flag_list_on_boarding_subscribe_your_favorite_podcast)!!.addOnScrollListener(countryListListener)
        // Kept so that scrollToSelectedCountry can scroll without looking the view up again.
        rvCountries =v.findViewById<RecyclerView>(ViewIds.rv_country_flag_list_on_boarding_subscribe_your_favorite_podcast)!!
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so this fragment shares the view model, and the selected
        // country, with other fragments of the same activity. A null activity throws instead of
        // leaving the lateinit field unset.
        mBoardViewModel = activity?.let { ViewModelProviders.of(it, ViewModelFactory.getInstance(it.application)).get(OnBoardingViewModel::class.java) }
                ?: throw Exception("Invalid Activity reference in fragment ${OnBoardCountryPodcastsFragment.TAG}")
        // The spinnerCountryList observer drives the spinner, and the retryCountryList observer
        // below drives the retry text. A null value leaves the view unchanged.
        mBoardViewModel.spinnerCountryList.observe(this, Observer { spinner ->
            spinner?.let {
                requireView().findViewById<ProgressBar>(ViewIds.spinner_fragment_onboarding_country_list)!!.visibility = if (it) View.VISIBLE else View.GONE
            }
        })
        mBoardViewModel.retryCountryList.observe(this, Observer { retry ->
            retry?.let {
                requireView().findViewById<TextView>(ViewIds.tv_retry_register_fragment_onboarding_country_list)!!.visibility = if (it) View.VISIBLE else View.GONE
            }
        })
        // Tapping retry asks the view model to load the countries again; the spinner, retry text
        // and list then update through the observers here.
        requireView().findViewById<TextView>(ViewIds.tv_retry_register_fragment_onboarding_country_list)!!.setOnClickListener {
            mBoardViewModel.requestCountries()
        }
        // A non-null list replaces the adapter data, shows the list and reruns the auto-selection,
        // which needs the list loaded to find a match. A null list clears the adapter and hides
        // the list with INVISIBLE, so its layout space is kept.
        mBoardViewModel.countryList.observe(this, Observer<List<Country>?> { countries ->
            if (countries != null) {
                mListCountryAdapter.setCountries(countries)
                requireView().findViewById<RecyclerView>(ViewIds.rv_country_flag_list_on_boarding_subscribe_your_favorite_podcast)!!.visibility = View.VISIBLE
                scrollToSelectedCountry()
            } else {
                mListCountryAdapter.clear()
                requireView().findViewById<RecyclerView>(ViewIds.rv_country_flag_list_on_boarding_subscribe_your_favorite_podcast)!!.visibility = View.INVISIBLE
            }
        })
        // The action check ignores any other intent that reaches this receiver.
        this.mBroadcastReceiver = object :BroadcastReceiver(){
            override fun onReceive(c: Context?, intent: Intent?) {
                if (intent?.action == "location-changed"){
                    scrollToSelectedCountry()
                }
            }
        }
    }

    /**
     * Called by the adapter when a row is tapped and by scrollToSelectedCountry. The highlight
     * moves first; when getItem returns null the view model's country is left unchanged.
     */
    override fun listCountrySelected(pos: Int) {
        mListCountryAdapter.selectPosition(pos)
        mListCountryAdapter.getItem(pos)?.let { mBoardViewModel.changeCountry(it) }
    }
}
