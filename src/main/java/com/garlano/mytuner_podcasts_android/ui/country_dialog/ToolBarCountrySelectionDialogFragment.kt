/*
 * Shows a dialog listing countries and sends the user's choice back to the host activity.
 * newInstance puts the current country code into the arguments, onCreate reads it back, and
 * onCreateView gives it to the adapter along with this fragment as the click callback.
 * onActivityCreated gets the view model and observes its country list and spinner flag, and
 * onStart asks it to load the countries. When the adapter reports a selection, the dialog logs an
 * analytics event, forwards the country to the host and dismisses itself.
 */
package com.garlano.mytuner_podcasts_android.ui.country_dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.CountryDialogRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.google.firebase.analytics.FirebaseAnalytics

class ToolBarCountrySelectionDialogFragment : DialogFragment(), CountryDialogRecyclerViewAdapter.ToolbarCountrySelectionFragmentDialogInterface {
    /**
     * Filled in onCreate from the arguments and given to the adapter in onCreateView; it stays
     * null when newInstance was given null.
     */
    private var mSelectedCountryCode: String? = null

    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mListAdapter: CountryDialogRecyclerViewAdapter
    /**
     * Assigned in onActivityCreated, which runs before onStart, so the lateinit is set when
     * onStart calls loadCountries.
     */
    private lateinit var mCountyDialogViewModel: CountryDialogViewModel

    /**
     * Holds the host activity only between onAttach and onDetach.
     */
    private var mListener: CountryDialogInterface? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity!!.apply {
            // Passing the fragment as owner scopes the view model to this dialog, not to the
            // activity.
            mCountyDialogViewModel = ViewModelProviders.of(
                    this@ToolBarCountrySelectionDialogFragment,
                    ViewModelFactory.getInstance(application)
            ).get(CountryDialogViewModel::class.java)

            // The adapter already exists here because onCreateView runs before onActivityCreated;
            // null lists are ignored.
            mCountyDialogViewModel.countryList.observe(this@ToolBarCountrySelectionDialogFragment, Observer { countryList ->
                countryList?.apply {
                    mListAdapter.setCountries(countryList)
                }
            })

            // The spinner is shown while the flag is true and removed from layout when false.
            mCountyDialogViewModel.spinnerCountryList.observe(this@ToolBarCountrySelectionDialogFragment, Observer { show ->
                requireView().findViewById<ProgressBar>(R.id.spinner_tabs_fragment_dialog_country).visibility = if (show) View.VISIBLE else View.GONE
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            mSelectedCountryCode = getString(EXTRA_TOOLBAR_COUNTRY_SELECTION_DIALOG_FRAGMENT_COUNTRY_ID)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the list is requested again each time the dialog comes back to
        // the foreground.
        mCountyDialogViewModel.loadCountries()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewInflated = inflater.inflate(R.layout.fragment_toolbar_country_selection_dialog, container)
        dialog?.apply {
            setTitle(resources.getString(R.string.country_dialog_title))
        }
        mLayoutManager = LinearLayoutManager(activity)
        // The adapter calls listCountrySelected on this fragment when a row is chosen.
        mListAdapter = CountryDialogRecyclerViewAdapter(this, mSelectedCountryCode)
        viewInflated.findViewById<RecyclerView>(R.id.rv_country_list_fragment_toolbar_country_selection_dialog).apply {
            adapter = mListAdapter
            layoutManager = mLayoutManager
        }
        viewInflated.findViewById<Button>(R.id.b_cancel_fragment_toolbar_country_selection_dialog).setOnClickListener {
            dismiss()
        }
        return viewInflated
    }
    /*==============================================================================================
     * MARK: Listener for country selection
     *============================================================================================*/
    override fun listCountrySelected(country: Country) {
        // The event carries the chosen code under the key COUNTRY.
        val params = Bundle().apply {putString("COUNTRY",country.countryCode)}
        FirebaseAnalytics.getInstance(requireContext()).logEvent("COUNTRY_CHANGED",params)
        // After detach the listener is null, so the choice is only logged and the dialog closes.
        mListener?.let {
            it.onCountrySelected(country)
        }
        dismiss()
    }
    /*==============================================================================================
     * MARK: Listener that communicates activities that implement this interface
     *============================================================================================*/
    interface CountryDialogInterface {
        fun onCountrySelected(country: Country)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that lacks the interface fails as soon as it attaches the dialog.
        if (context is CountryDialogInterface) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement CountryDialogInterface")
        }
    }

    override fun onDetach() {
        // Cleared so the fragment keeps no reference to a detached activity.
        mListener = null
        super.onDetach()
    }

    companion object {
        private const val EXTRA_TOOLBAR_COUNTRY_SELECTION_DIALOG_FRAGMENT_COUNTRY_ID =
                "com.garlano.mytuner_podcasts_android.ui.country.toolbar_country_selection_dialog_fragment.EXTRA_TOOLBAR_COUNTRY_SELECTION_DIALOG_FRAGMENT_COUNTRY_ID"

        val TAG = ToolBarCountrySelectionDialogFragment::class.simpleName

        /**
         * Putting the code in the arguments bundle lets the framework restore it when it recreates
         * the fragment.
         */
        fun newInstance(countryCode: String?): ToolBarCountrySelectionDialogFragment  {
            val fragment = ToolBarCountrySelectionDialogFragment()
            val args = Bundle().apply {
                putString(EXTRA_TOOLBAR_COUNTRY_SELECTION_DIALOG_FRAGMENT_COUNTRY_ID, countryCode)
            }
            fragment.arguments = args
            return fragment
        }
    }

}
