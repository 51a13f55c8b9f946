/*
 * Renders a titled row holding a horizontal podcast list inside the discovery vertical list. The
 * row creates its horizontal adapter once, with the podcast selection listener, so podcasts set
 * before or after binding reach the same adapter. Binding attaches that adapter to the holder's
 * list and keeps references to the list and its progress bar. showProgressBar and setPodcasts then
 * switch between those two views.
 */
package com.garlano.mytuner_podcasts_android.list_nested.discovery_renders

import android.app.Application
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.adapters.list.DiscoveryPodcastHorizontalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.DiscoveryFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory.ViewHolderDiscoveryTopPodcastRow

class DiscoveryPodcastRowRender(
    private val title: String,
    private val listener: BaseFragment.PodcastSelectionInterface?,
    val listenerMore: DiscoveryFragment.DiscoveryTopPodcastMoreButtonInterface?
) : VerticalRowRenderInterface {

    override val itemViewType: DiscoveryListItemTypeRecyclerViewType
        get() = DiscoveryListItemTypeRecyclerViewType.DISCOVERY_TOP_PODCASTS_ROW_TYPE

    // Only known once the row has been bound
    private var recyclerView : RecyclerView? = null
    private var progressBar : ProgressBar? = null

    /**
     * Before the first bind both references are null, so this call changes nothing; the swap only
     * shows on a row that has been bound.
     */
    fun showProgressBar() {
        recyclerView?.visibility = View.INVISIBLE
        progressBar?.visibility = View.VISIBLE
    }

    private val mListAdapter = DiscoveryPodcastHorizontalRecyclerViewAdapter(listener)

    override fun bindView(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is ViewHolderDiscoveryTopPodcastRow) {
            viewHolder.title.text = title
            with(viewHolder.rvPodcastList) {

                setHasFixedSize(true)
                isHorizontalScrollBarEnabled = false
                adapter = mListAdapter
            }
            viewHolder.button.setOnClickListener {
                listenerMore?.onTopPodcastsMoreClicked()
            }

            // Each bind overwrites these, so they always refer to the views of the most recently
            // bound holder.
            recyclerView = viewHolder.rvPodcastList
            progressBar = viewHolder.progressBar

        }
    }

    fun setApp(app: Application){
        mListAdapter.setApp(app)
    }

    /**
     * Shows the list again before handing the data to the adapter. If the row was never bound,
     * only the adapter receives the list and no visibility changes.
     */
    fun setPodcasts(list: List<MinifiedPodcastPOJO>) {
        progressBar?.visibility = View.INVISIBLE
        recyclerView?.visibility = View.VISIBLE
        mListAdapter.setPodcasts(list)
    }

}
