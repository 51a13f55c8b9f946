/*
 * Shows a vertical list of languages that it gets from DiscoveryLanguageViewModel. onAttach takes
 * the selection listener from the host, and onViewCreated builds the adapter with it and wires the
 * RecyclerView. onActivityCreated, which runs after onViewCreated, gets the view model, asks it to
 * load languages and observes the list. Each emitted list hides the progress bar and goes to the
 * adapter, and an empty list also sends a broadcast to show an empty view.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.language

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
import com.garlano.mytuner_podcasts_android.adapters.list.DiscoveryLanguageListRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

class DiscoveryLanguageFragment : BaseFragment() {
    companion object {
        val TAG = DiscoveryLanguageFragment::class.simpleName

        fun newInstance(): DiscoveryLanguageFragment {
            return DiscoveryLanguageFragment()
        }
    }

    /**
     * Null before onAttach and after onDetach; the adapter gets whatever value it holds when
     * onViewCreated runs.
     */
    private var listenerLanguageSelection: DiscoveryLanguageListRecyclerViewAdapter.LanguageSelectionFragmentDicoveryLanguageInterface? = null
    private lateinit var mLanguageListAdapter: DiscoveryLanguageListRecyclerViewAdapter
    private lateinit var mDiscoveryLanguageViewModel: DiscoveryLanguageViewModel

    override fun getTitle(): String {
        return resources.getString(R.string.discovery_language_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_generic_list_with_title_on_top,
            container,
            false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The factory needs the Application, so this throws if the fragment has no activity at
        // this point.
        mDiscoveryLanguageViewModel = ViewModelProviders
            .of(this, ViewModelFactory.getInstance(activity!!.application))
            .get(DiscoveryLanguageViewModel::class.java)

        // The request goes out before the observer is added; a value set by then is still
        // delivered once the observer becomes active.
        mDiscoveryLanguageViewModel.requestLanguages()
        // The adapter, a lateinit set in onViewCreated, is already initialised when this observer
        // runs, because onViewCreated comes first.
        mDiscoveryLanguageViewModel.languagesList.observe(this, Observer { languages ->
            if (languages.isEmpty()) {
                // The empty-view broadcast is sent only while a context exists; the empty list
                // still reaches the adapter below.
                context?.let {
                    val broadcastSenderManager = BroadcastSenderManager.getInstance()
                    val intent = broadcastSenderManager.createShowEmptyViewIntent(getString(R.string.no_info_text))
                    broadcastSenderManager.sendBroadcast(intent, it)
                }
            }

            // The progress bar is hidden on every emission, including empty ones.
            val progressBar = requireView().findViewById<ProgressBar>(ViewIds.list_progress_bar)
            progressBar.visibility = View.INVISIBLE

            mLanguageListAdapter.setLanguages(languages)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvTitle = requireView().findViewById<TextView>(ViewIds.tv_title_vertical_list_top_podcast_or_episode)
        tvTitle.text = getString(R.string.discovery_language_title)

        // Set the adapter
        mLanguageListAdapter = DiscoveryLanguageListRecyclerViewAdapter(listenerLanguageSelection)

        val rvLanguageList = requireView().findViewById<RecyclerView>(ViewIds.rv_podcast_or_episode_list_vertical)

        rvLanguageList.adapter = mLanguageListAdapter
        rvLanguageList.layoutManager = LinearLayoutManager(rvLanguageList.context)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface makes onAttach throw, so the fragment
        // cannot attach to it.
        if (context is DiscoveryLanguageListRecyclerViewAdapter.LanguageSelectionFragmentDicoveryLanguageInterface) {
            listenerLanguageSelection = context
        } else {
            throw RuntimeException("$context must implement LanguageSelectionFragmentDicoveryLanguageInterface")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listenerLanguageSelection = null
    }


}
