/*
 * Shows the view model's subscribed podcasts in a grid inside the generic titled layout and
 * reloads them on every "favorite-changed" broadcast. onCreateView creates the adapter with the
 * host activity as podcast listener and sets up a grid layout manager in which ad items fill a
 * whole row. onActivityCreated gives the adapter the application, assigns and observes the view
 * model, registers the receiver, and then starts the first load; onDestroy unregisters the
 * receiver. Null or empty results broadcast the empty-view message, and every update hides the
 * progress bar.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list.subscribed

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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.grid.PodcastGridAdapter
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import java.lang.ref.WeakReference

/** My List's subscribed podcasts, in a grid like the home's subscribed tab. */
class MyListSubscribedFragment : BaseFragment() {
    private var listener: BaseFragment.PodcastSelectionInterface? = null
    private lateinit var mSubscribedAdapter: PodcastGridAdapter
    /**
     * lateinit and read by the receiver, so it must be assigned before the receiver is registered
     * in onActivityCreated.
     */
    private lateinit var mSubscribedViewModel: SubscribedPodcastsViewModel

    // A subscription changed: the list is loaded again.
    private val favoriteBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The reloaded list reaches the observer in onActivityCreated, which replaces the
            // grid's items.
            mSubscribedViewModel.loadSubscribedPodcasts()
        }
    }

    override fun getTitle(): String = resources.getString(R.string.my_list_subscribed_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_generic_list_with_title_on_top, container, false)
        // The adapter gets the same span count as the layout manager, so both agree on how many
        // columns there are.
        mSubscribedAdapter = PodcastGridAdapter(listener, WeakReference(requireContext()), GRID_SPAN_COUNT)
        val gridLayoutManager = GridLayoutManager(context, GRID_SPAN_COUNT, RecyclerView.VERTICAL, false)
        // A NativeAdView item spans all 3 columns and so takes a full row to itself, while each
        // podcast takes 1 span, giving three podcasts per row. For example, an ad after four
        // podcasts follows a row of three and a row holding one, and sits on its own row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (mSubscribedAdapter.getItem(position) is NativeAdView) GRID_SPAN_COUNT else 1
        }
        val rvPodcasts = view.findViewById<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical)
        rvPodcasts.layoutManager = gridLayoutManager
        rvPodcasts.adapter = mSubscribedAdapter
        view.findViewById<TextView>(R.id.tv_title_vertical_list_top_podcast_or_episode).text = getTitle()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val application = requireActivity().application
        mSubscribedAdapter.setApp(application)
        mSubscribedViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(application))
            .get(SubscribedPodcastsViewModel::class.java)
        // Null and empty both broadcast the empty-generic message. Only a non-null list replaces
        // the items, so an empty list clears the grid.
        mSubscribedViewModel.subscribedPodcasts.observe(this, Observer { podcasts ->
            if (podcasts.isNullOrEmpty()) {
                context?.let {
                    val broadcastSenderManager = BroadcastSenderManager.getInstance()
                    broadcastSenderManager.sendBroadcast(
                        broadcastSenderManager.createShowEmptyViewIntent(getString(R.string.empty_generic_info)), it)
                }
            }
            if (podcasts != null) mSubscribedAdapter.setItems(podcasts)
            requireView().findViewById<ProgressBar>(R.id.list_progress_bar).visibility = View.INVISIBLE
        })
        // Registered after mSubscribedViewModel is assigned, because onReceive uses it.
        BroadcastSenderManager.getInstance().registerBroadcastReceiver(favoriteBroadcastReceiver, "favorite-changed", requireContext())
        mSubscribedViewModel.loadSubscribedPodcasts()
    }

    /**
     * The receiver lives from onActivityCreated until here. onDestroy runs before onDetach, so
     * context is normally still available for unregistering.
     */
    override fun onDestroy() {
        super.onDestroy()
        context?.let { BroadcastSenderManager.getInstance().unregisterBroadcastReceiver(favoriteBroadcastReceiver, it) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the podcast interface fails at attach time with a RuntimeException.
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

    companion object {
        /**
         * Shared by the layout manager, the adapter and the span lookup. Changing it changes the
         * number of columns and how wide an ad item is.
         */
        private const val GRID_SPAN_COUNT = 3

        val TAG = MyListSubscribedFragment::class.simpleName

        fun newInstance(): MyListSubscribedFragment = MyListSubscribedFragment()
    }
}
