/*
 * Shows the user's favorite podcasts in the grid inherited from BaseGridPodcast. In
 * onActivityCreated it gets FavoriteTabPodcastViewModel through the factory and observes its
 * favorites list, which feeds mGridPodcastAdapter. It then asks for a first load and registers one
 * receiver on three broadcast actions, each of which triggers another load. onDestroyView
 * unregisters that receiver, so onActivityCreated must have run first.
 */
package com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.favorite_podcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.BaseGridPodcast
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

class FavoriteTabFragment : BaseGridPodcast() {

    companion object {
        /**
         * The tab key is handed to the base class before the fragment is returned.
         */
        fun newInstance(tab_key: String): FavoriteTabFragment {
            val frag = FavoriteTabFragment()
            frag.setTabKey(tab_key)
            return frag
        }
    }

    /**
     * Assigned only in onActivityCreated. Reading it in onDestroyView before that assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var favoriteBroadcastReceiver: BroadcastReceiver

    private lateinit var mFavoritePodcastViewModel: FavoriteTabPodcastViewModel

    /**
     * Releases the receiver registered in onActivityCreated, so broadcasts no longer trigger
     * reloads once the fragment's view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.let { context ->
            BroadcastSenderManager.getInstance().unregisterBroadcastReceiver(favoriteBroadcastReceiver, context)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws if the fragment is not attached to an activity. The view model is scoped to this
        // fragment, so the same instance is returned when the view is recreated.
        val factory = ViewModelFactory.getInstance(activity!!.application)
        mFavoritePodcastViewModel = ViewModelProviders.of(this, factory)
                .get(FavoriteTabPodcastViewModel::class.java)
        // Every new list replaces the adapter's items, but only while this fragment's view is
        // active.
        mFavoritePodcastViewModel.favoritePodcasts.observe(viewLifecycleOwner, Observer {
            mGridPodcastAdapter.setItems(it)
        })
        // The load finishes asynchronously, and its result reaches the adapter through the
        // observer above.
        mFavoritePodcastViewModel.loadTabPodcasts()

        // Reload the favorites whenever they change, sync or a purchase happens
        favoriteBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                mFavoritePodcastViewModel.loadTabPodcasts()
            }
        }

        // With no context nothing is registered. One receiver object serves all three actions.
        context?.let { context ->
            BroadcastSenderManager.getInstance().apply {
                registerBroadcastReceiver(favoriteBroadcastReceiver, "favorite-changed", context)
                registerBroadcastReceiver(favoriteBroadcastReceiver, "favorite-synced", context)
                registerBroadcastReceiver(favoriteBroadcastReceiver, "in-app", context)
            }

        }
    }
}
