/*
 * Base for podcast grid fragments that attach only to a host implementing
 * PodcastSelectionInterface. Each builds a three-column grid in which native ads span a full row
 * and reads its tab key from the arguments. The order is: onAttach captures the listener, onCreate
 * reads the key, onViewCreated builds the adapter and RecyclerView, onActivityCreated gives the
 * adapter the application, and onDetach drops the listener.
 */
package com.garlano.mytuner_podcasts_android.ui.home.grid.podcast

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.grid.PodcastGridAdapter
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.home.grid.BaseHomeTabGridFragment
import java.lang.ref.WeakReference

/**
 * This abstract class is used for inherence class to defines the logic of channel element create grid fragment
 *
 */
abstract class BaseGridPodcast : BaseHomeTabGridFragment() {

    /**
     * Set in onAttach from the host and cleared in onDetach, so the field holds no host reference
     * after detaching.
     */
    private var listenerPodcast: BaseFragment.PodcastSelectionInterface? = null

    /**
     * Column count shared by the layout manager, the adapter and the span lookup, so an ad always
     * fills exactly one row.
     */
    val GRID_SPAN_COUNT = 3

    protected lateinit var mGridPodcastAdapter: PodcastGridAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Create the adapter and pass the weak reference to the context
        context?.let {
            // The listener passed here is the one captured in onAttach, which runs before
            // onViewCreated.
            mGridPodcastAdapter = PodcastGridAdapter(this.listenerPodcast, WeakReference(it), GRID_SPAN_COUNT)
        }

        //GridLayoutManager
        val gridLayoutManager = GridLayoutManager(context, GRID_SPAN_COUNT, RecyclerView.VERTICAL, false)

        //Dynamic span
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            //It takes item position as params and returns the size of span.
            override fun getSpanSize(position: Int): Int {
                // With 3 columns, a NativeAdView item returns 3 and takes a whole row, while any
                // other item returns 1, so three podcasts share a row.
                return when (mGridPodcastAdapter.getItem(position)) {
                    is NativeAdView -> GRID_SPAN_COUNT
                    else -> 1
                }
            }
        }

        //Recycler view
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.grid_recycler_view)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = mGridPodcastAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            mGridPodcastAdapter.setApp(it.application)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the tab key under this full argument name. When there are no arguments or no such
        // entry, null goes to initTabKey.
        val tab = arguments?.getString("com.garlano.mytuner_podcasts_android.ui.home.grid_fragment.EXTRA_HOME_TAB_GRID_FRAGMENT_TAB_KEY")
        initTabKey(tab)
    }

    override fun onDetach() {
        super.onDetach()
        this.listenerPodcast = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement PodcastSelectionInterface makes attachment fail with a
        // RuntimeException.
        if(context is BaseFragment.PodcastSelectionInterface)
        {
            this.listenerPodcast = context
        } else{
            //Throw exception
            throw RuntimeException(context.toString() + " must implement PodcastSelectionInterface")
        }
    }



}
