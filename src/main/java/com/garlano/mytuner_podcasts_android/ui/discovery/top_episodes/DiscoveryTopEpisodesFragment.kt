/*
 * Lists the top episodes in the generic titled layout. onCreateView builds the adapter with the
 * host activity, checked in onAttach, as its episode selection listener. onActivityCreated gives
 * the adapter the application, observes the view model's topEpisodesList, and only then starts the
 * load. Each update hides the progress bar. Null or empty lists broadcast the empty-view message,
 * and only a non-null list replaces the adapter's items.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery.top_episodes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.BasicMoreEpisodeVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.topepisodes.MoreTopEpisodesViewModel
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import java.lang.ref.WeakReference

/** "More" of Discovery's top episodes row. */
class DiscoveryTopEpisodesFragment : BaseFragment() {
    /**
     * Set in onAttach before onCreateView passes it to the adapter, and cleared in onDetach.
     */
    private var listener: BaseFragment.EpisodeSelectionInterface? = null
    private lateinit var mEpisodesAdapter: BasicMoreEpisodeVerticalRecyclerViewAdapter

    override fun getTitle(): String = resources.getString(R.string.discovery_top_episode_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_generic_list_with_title_on_top, container, false)
        mEpisodesAdapter = BasicMoreEpisodeVerticalRecyclerViewAdapter(listener, WeakReference(requireContext()))
        val rvEpisodes = view.findViewById<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical)
        rvEpisodes.setHasFixedSize(true)
        rvEpisodes.adapter = mEpisodesAdapter
        view.findViewById<TextView>(R.id.tv_title_vertical_list_top_podcast_or_episode).text = getTitle()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val application = requireActivity().application
        // The application is given before any list can arrive, because the load only starts at the
        // end of this method.
        mEpisodesAdapter.setApp(application)
        val viewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(application))
            .get(MoreTopEpisodesViewModel::class.java)
        // Null and empty both broadcast the empty view. An empty list still replaces the rows with
        // nothing, while null leaves the earlier rows in place.
        viewModel.topEpisodesList.observe(this, Observer { episodes ->
            if (episodes.isNullOrEmpty()) {
                context?.let {
                    val broadcastSenderManager = BroadcastSenderManager.getInstance()
                    broadcastSenderManager.sendBroadcast(
                        broadcastSenderManager.createShowEmptyViewIntent(getString(R.string.no_info_text)), it)
                }
            }
            if (episodes != null) mEpisodesAdapter.setItems(episodes)
            requireView().findViewById<ProgressBar>(R.id.list_progress_bar).visibility = View.INVISIBLE
        })
        // Called after observe, so this load's result is delivered to the observer above.
        viewModel.loadTopEpisodes()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the episode interface fails at attach time with a RuntimeException.
        if (context is BaseFragment.EpisodeSelectionInterface) {
            listener = context
        } else {
            throw RuntimeException("$context must implement EpisodeSelectionInterface")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        val TAG = DiscoveryTopEpisodesFragment::class.simpleName

        fun newInstance(): DiscoveryTopEpisodesFragment = DiscoveryTopEpisodesFragment()
    }
}
