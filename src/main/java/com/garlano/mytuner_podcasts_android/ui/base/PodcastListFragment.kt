/*
 * Builds a titled vertical podcast list that subclasses fill in. onCreateView inflates the generic
 * layout, creates the adapter with the host activity as its selection listener, and sets the title
 * from getTitle. onActivityCreated then gives the adapter the application and calls loadPodcasts,
 * whose observer passes each list to showPodcasts. The host activity is checked in onAttach, which
 * runs before onCreateView, so the listener exists when the adapter is built.
 */
package com.garlano.mytuner_podcasts_android.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.ExtendedPodcastsVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.RefreshFavoritePOJO
import java.lang.ref.WeakReference

/**
 * A titled vertical list of podcasts in the generic list layout (a genre's, a language's or a
 * country's top podcasts, the "more" top podcasts, a podcast's related podcasts). Subclasses give
 * the title and observe their view model's list with [showPodcasts].
 */
abstract class PodcastListFragment : BaseFragment() {
    private var listener: BaseFragment.PodcastSelectionInterface? = null
    private lateinit var mPodcastsAdapter: ExtendedPodcastsVerticalRecyclerViewAdapter

    /** Observes the view model's list with [showPodcasts] and starts its request. */
    protected abstract fun loadPodcasts()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_generic_list_with_title_on_top, container, false)
        // listener was assigned in onAttach, which precedes onCreateView, so the adapter receives
        // the host activity here rather than null.
        mPodcastsAdapter = ExtendedPodcastsVerticalRecyclerViewAdapter(listener, WeakReference(requireContext()))
        val rvPodcasts = view.findViewById<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical)
        rvPodcasts.setHasFixedSize(true)
        rvPodcasts.adapter = mPodcastsAdapter
        view.findViewById<TextView>(R.id.tv_title_vertical_list_top_podcast_or_episode).text = getTitle()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setApp runs before loadPodcasts, so the adapter has the application before the first
        // list can arrive.
        mPodcastsAdapter.setApp(requireActivity().application)
        loadPodcasts()
    }

    /**
     * A null list and an empty list both broadcast the empty-view message. Only a non-null list
     * replaces the adapter's items, so an empty list clears the rows while null keeps the previous
     * ones. The progress bar is hidden in all three cases.
     */
    protected fun showPodcasts(podcasts: List<Any>?) {
        if (podcasts.isNullOrEmpty()) {
            // context is null once the fragment is detached; then no broadcast is sent, but the
            // rest of the method still runs.
            context?.let {
                val broadcastSenderManager = BroadcastSenderManager.getInstance()
                broadcastSenderManager.sendBroadcast(
                    broadcastSenderManager.createShowEmptyViewIntent(getString(R.string.no_info_text)), it)
            }
        }
        if (podcasts != null) {
            mPodcastsAdapter.setItems(podcasts)
        }
        requireView().findViewById<ProgressBar>(R.id.list_progress_bar).visibility = View.INVISIBLE
    }

    /**
     * Any favorite change redraws every row; the refresh object itself is not read.
     */
    override fun refreshViewFavorite(refreshFavObj: RefreshFavoritePOJO) {
        mPodcastsAdapter.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host activity without the interface fails here, at attach time, rather than later when
        // a podcast is tapped.
        if (context is BaseFragment.PodcastSelectionInterface) {
            listener = context
        } else {
            throw RuntimeException("$context must implement PodcastSelectionInterface")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
