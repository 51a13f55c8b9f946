package com.garlano.mytuner_podcasts_android.ui.home.grid.episode.default_episode

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.home.grid.episode.BaseGridEpisode
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory

/**
 * Grid of episodes for one home tab, identified by the tab key given to newInstance.
 */
class DefaultGridEpisode : BaseGridEpisode() {
    private lateinit var mDefaultEpisodeViewModel: DefaultTabEpisodeViewModel

    companion object {
        private val TAG = DefaultGridEpisode::class.simpleName

        /**
         * Use this factory so the tab key is set; without a key onStart loads nothing.
         */
        fun newInstance(tab_key: String): DefaultGridEpisode {
            var fragment = DefaultGridEpisode()
            fragment.setTabKey(tab_key)
            return fragment
        }
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same ViewModel survives configuration changes;
        // activity!! throws if the fragment is detached.
        mDefaultEpisodeViewModel =
            ViewModelProviders.of(
                this,
                ViewModelFactory.getInstance(activity!!.application)
            ).get(DefaultTabEpisodeViewModel::class.java)

        // Bound to the view's lifecycle, so updates stop once the view is destroyed.
        mDefaultEpisodeViewModel.countryEpisodesTabs.observe(viewLifecycleOwner, Observer {
            // Null means the load failed; it is ignored, so the grid keeps its previous items and
            // no empty view is shown.
            if (it != null) {
                // An empty list both shows the empty view and clears the grid below.
                if (it.isEmpty()) {
                    // Skipped when detached, because the broadcast needs a context.
                    context?.let { ctx ->
                        val manager = BroadcastSenderManager.getInstance()
                        manager.sendBroadcast(manager.createShowEmptyViewIntent(getString(R.string.no_info_text)), ctx)
                    }
                }
                mGridEpisodeAdapter.setItems(it)
            }
        })
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    override fun onStart() {
        super.onStart()
        // Reloads on every start, so returning to the fragment refreshes the tab.
        getTabKey()?.let { mDefaultEpisodeViewModel.loadTabEpisodes(it) }
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
