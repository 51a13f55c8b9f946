/*
 * Shows one home tab's podcasts in a grid fragment and fills the adapter from the view model's
 * LiveData. Once the activity exists, it builds the view model, observes the tab list (a null list
 * resets the grid), and registers one receiver for two broadcast actions. onStart and favorite
 * refreshes ask the view model to reload the tab, and onDestroyView unregisters the receiver. The
 * tab key comes from newInstance, and with no key nothing is loaded.
 */
package com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.default_podcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.RefreshFavoritePOJO
import com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.BaseGridPodcast
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

class DefaultGridPodcast : BaseGridPodcast() {
    private lateinit var mDefaultPodcastViewModel: DefaultTabPodcastViewModel
    private lateinit var favoriteBroadcastReceiver: BroadcastReceiver

    override fun refreshViewFavorite(refreshFavObj: RefreshFavoritePOJO) {
        super.refreshViewFavorite(refreshFavObj)

        // Reloading after the base handling makes the observer push a fresh list into the adapter.
        getTabKey()?.let { mDefaultPodcastViewModel.loadTabPodcasts(it) }
    }

    private fun setupBroadcastReceivers() {
        favoriteBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // This only redraws the rows already held by the adapter and ignores the intent's
                // contents, so no data is reloaded.
                if (getTabKey() != null) mGridPodcastAdapter.notifyDataSetChanged()
            }
        }

        // The same receiver object listens to both actions, so either broadcast triggers the
        // redraw.
        context?.let {
            BroadcastSenderManager.getInstance().registerBroadcastReceiver(favoriteBroadcastReceiver,
                    "favorite-changed", it)
            BroadcastSenderManager.getInstance().registerBroadcastReceiver(favoriteBroadcastReceiver,
                    "in-app", it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model is scoped to this fragment, so it survives configuration changes;
        // activity!! throws if the fragment is detached.
        this.mDefaultPodcastViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(activity!!.application))
                .get(DefaultTabPodcastViewModel::class.java)

        // Tying the observer to the view's lifecycle stops it at onDestroyView and avoids
        // duplicate observers when the view is recreated.
        this.mDefaultPodcastViewModel.countryPodcastsTabs.observe(viewLifecycleOwner, Observer { podcasts: List<MinifiedPodcastPOJO>? ->
            if (podcasts != null) {
                mGridPodcastAdapter.setItems(podcasts)
            } else {
                mGridPodcastAdapter.reset()
            }
        })

        setupBroadcastReceivers()
    }

    override fun onStart() {
        super.onStart()

        // onStart runs after onActivityCreated, so the lateinit view model is set and the tab
        // reloads each time the fragment starts.
        this.getTabKey()?.let { this.mDefaultPodcastViewModel.loadTabPodcasts(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // This pairs with the registration made on each view creation.
        context?.let {
            BroadcastSenderManager.getInstance().unregisterBroadcastReceiver(favoriteBroadcastReceiver, it)
        }
    }

    companion object {

        fun newInstance(tab_key: String): DefaultGridPodcast {
            val fragment = DefaultGridPodcast()
            fragment.setTabKey(tab_key)
            return fragment
        }
    }
}
