/*
 * Lists the view model's in-progress episodes in the generic titled layout and reloads them
 * whenever a "ratio-changed" broadcast arrives. onCreateView builds the adapter with the host
 * activity as episode listener. onActivityCreated gives the adapter the application, assigns and
 * observes the view model, registers the receiver, and then starts the first load. The receiver
 * stays registered until onDestroy, and every result, including reloads, goes through the same
 * observer.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list.more_in_progress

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
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.MyListInProgressVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import java.lang.ref.WeakReference

/** "More" of My List's in-progress row: every episode with listening progress. */
class MyListInProgressFragment : BaseFragment() {
    private var listener: BaseFragment.EpisodeSelectionInterface? = null
    private lateinit var mInProgressAdapter: MyListInProgressVerticalRecyclerViewAdapter
    /**
     * lateinit: reading it before onActivityCreated assigns it would throw. For that reason the
     * receiver is only registered after this assignment.
     */
    private lateinit var mMoreInProgressViewModel: MoreInProgressViewModel

    // The progress of an episode changed: the list is loaded again.
    private val ratioBroadcastReceiver = object : BroadcastReceiver() {
        // A reload ends in the observer below, so the new list replaces the rows and the progress
        // bar is hidden again.
        override fun onReceive(context: Context?, intent: Intent?) {
            mMoreInProgressViewModel.loadInProgressEpisodes()
        }
    }

    override fun getTitle(): String = resources.getString(R.string.my_list_in_progress_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_generic_list_with_title_on_top, container, false)
        mInProgressAdapter = MyListInProgressVerticalRecyclerViewAdapter(listener, WeakReference(requireContext()))
        val rvEpisodes = view.findViewById<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical)
        rvEpisodes.setHasFixedSize(true)
        rvEpisodes.adapter = mInProgressAdapter
        view.findViewById<TextView>(R.id.tv_title_vertical_list_top_podcast_or_episode).text = getTitle()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val application = requireActivity().application
        mInProgressAdapter.setApp(application)
        mMoreInProgressViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(application))
            .get(MoreInProgressViewModel::class.java)
        // Null and empty both broadcast the empty-generic message. Only a non-null list replaces
        // the adapter's items, so an empty list clears the rows.
        mMoreInProgressViewModel.inProgressEpisodes.observe(this, Observer { episodes ->
            if (episodes.isNullOrEmpty()) {
                context?.let {
                    val broadcastSenderManager = BroadcastSenderManager.getInstance()
                    broadcastSenderManager.sendBroadcast(
                        broadcastSenderManager.createShowEmptyViewIntent(getString(R.string.empty_generic_info)), it)
                }
            }
            if (episodes != null) mInProgressAdapter.setItems(episodes)
            requireView().findViewById<ProgressBar>(R.id.list_progress_bar).visibility = View.INVISIBLE
        })
        // Registered after mMoreInProgressViewModel is assigned, because onReceive uses it.
        BroadcastSenderManager.getInstance().registerBroadcastReceiver(ratioBroadcastReceiver, "ratio-changed", requireContext())
        // Called after observe and register, so neither the first result nor a change broadcast
        // sent during it is missed.
        mMoreInProgressViewModel.loadInProgressEpisodes()
    }

    /**
     * onDestroy runs before onDetach, so context is normally still set and the receiver is
     * removed; a null context skips the call.
     */
    override fun onDestroy() {
        super.onDestroy()
        context?.let { BroadcastSenderManager.getInstance().unregisterBroadcastReceiver(ratioBroadcastReceiver, it) }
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
        val TAG = MyListInProgressFragment::class.simpleName

        fun newInstance(): MyListInProgressFragment = MyListInProgressFragment()
    }
}
