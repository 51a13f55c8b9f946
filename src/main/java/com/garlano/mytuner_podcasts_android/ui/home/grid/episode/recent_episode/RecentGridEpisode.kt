/*
 * Shows the recent tab's episode grid from the list built by RecentTabEpisodeViewModel, and
 * reloads it whenever a "recent-added" broadcast arrives. onActivityCreated gets the view model
 * through ViewModelFactory, binds its episodes LiveData to mGridEpisodeAdapter, starts a first
 * load and then registers a receiver that repeats the load. onDestroyView unregisters that same
 * receiver.
 */
package com.garlano.mytuner_podcasts_android.ui.home.grid.episode.recent_episode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.home.grid.episode.BaseGridEpisode
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

class RecentGridEpisode : BaseGridEpisode() {
    private lateinit var mGridEpisodeViewModel: RecentTabEpisodeViewModel
    /**
     * Kept in a field so that onDestroyView unregisters the same instance that onActivityCreated
     * registered.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver

    companion object {
        private val TAG = RecentGridEpisode::class.simpleName

        /**
         * Stores the tab key on the new fragment through setTabKey before returning it.
         */
        fun newInstance(tab_key: String): RecentGridEpisode {
            val fragment = RecentGridEpisode()
            fragment.setTabKey(tab_key)
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.let {
            BroadcastSenderManager.getInstance().unregisterBroadcastReceiver(broadcastReceiver, it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mGridEpisodeViewModel = ViewModelProviders.of(
                this,
                ViewModelFactory.getInstance(activity!!.application)
        ).get(RecentTabEpisodeViewModel::class.java)

            // The observer is bound to this fragment's view, so adapter updates stop once the view
            // is destroyed.
            mGridEpisodeViewModel.episodes.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                mGridEpisodeAdapter.setItems(it)
            })

            // First load, so the grid fills without waiting for a broadcast.
            mGridEpisodeViewModel.loadEpisodes()

            broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Each broadcast reloads the full list, and the result reaches the adapter
                    // through the observer above.
                    mGridEpisodeViewModel.loadEpisodes()
                }
            }

            context?.let {
                BroadcastSenderManager.getInstance().registerBroadcastReceiver(broadcastReceiver, "recent-added", it)
            }
    }
}
