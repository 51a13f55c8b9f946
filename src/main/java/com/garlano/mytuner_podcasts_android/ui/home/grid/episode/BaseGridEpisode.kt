/*
 * Serves as the base fragment for a three-column grid of episodes inside a home tab. It requires
 * its host context to implement EpisodeSelectionInterface and holds that listener from onAttach
 * until onDetach. onCreate reads the tab key from the arguments. onViewCreated builds the adapter
 * and a grid layout whose NativeAdView items span a full row. Subclasses reach the adapter through
 * mGridEpisodeAdapter, which is set in onViewCreated.
 */
package com.garlano.mytuner_podcasts_android.ui.home.grid.episode

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.adapters.grid.GridViewEpisodeAdapter
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.home.grid.BaseHomeTabGridFragment
import java.lang.ref.WeakReference

abstract class BaseGridEpisode : BaseHomeTabGridFragment() {

    private var episodeSelectionListener: BaseFragment.EpisodeSelectionInterface? = null

    val GRID_SPAN_COUNT : Int = 3

    protected lateinit var mGridEpisodeAdapter: GridViewEpisodeAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseFragment.EpisodeSelectionInterface) {
            episodeSelectionListener = context
        } else {
            // Attaching to a host without the interface fails at once instead of later, when an
            // episode is selected.
            throw RuntimeException(context.toString() + " must implement EpisodeSelectionInterface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // homeTabKey is null when there are no arguments or the key is absent.
        homeTabKey = arguments?.getString("com.garlano.mytuner_podcasts_android.ui.home.grid_fragment.EXTRA_HOME_TAB_GRID_FRAGMENT_TAB_KEY")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {
            // The adapter is created only when a context is present, but the span lookup and
            // setAdapter below read it either way.
            mGridEpisodeAdapter = GridViewEpisodeAdapter(episodeSelectionListener, WeakReference(it), GRID_SPAN_COUNT)
        }

        val gridLayoutManager = GridLayoutManager(context, GRID_SPAN_COUNT, RecyclerView.VERTICAL, false)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With GRID_SPAN_COUNT 3, an ad item returns 3 and fills its row alone, while each
            // episode returns 1, so three episodes share a row.
            override fun getSpanSize(position: Int): Int {
                // Native ad items take the full row
                return if (mGridEpisodeAdapter.getItem(position) is NativeAdView) GRID_SPAN_COUNT else 1
            }
        }

        val recyclerView: RecyclerView = view.findViewById(ViewIds.grid_recycler_view)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = mGridEpisodeAdapter
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the listener keeps the fragment from holding its former host after detaching.
        episodeSelectionListener = null
    }
}
