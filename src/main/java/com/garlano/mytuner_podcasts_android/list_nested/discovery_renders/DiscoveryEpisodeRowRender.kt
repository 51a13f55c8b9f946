/*
 * Renders the top-episodes discovery row: a title, a More button and a horizontal episode list.
 * The list adapter is created once per row and attached to whichever holder the row is bound to,
 * so episodes set earlier survive recycling and rebinding. bindView keeps references to that
 * holder's list and progress bar, letting showProgressBar and setEpisodes later switch between the
 * loading and content views.
 */
package com.garlano.mytuner_podcasts_android.list_nested.discovery_renders

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.adapters.list.DiscoveryEpisodeHorizontalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment.EpisodeSelectionInterface
import com.garlano.mytuner_podcasts_android.ui.discovery.DiscoveryFragment.DiscoveryTopEpisodesMoreButtonInterface
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory.ViewHolderDiscoveryTopEpisodeRow

class DiscoveryEpisodeRowRender(
    private val title: String,
    private val listener: EpisodeSelectionInterface?,
    val moreListener: DiscoveryTopEpisodesMoreButtonInterface?)
    : VerticalRowRenderInterface {

    override val itemViewType: VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType
            = VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType.DISCOVERY_TOP_EPISODES_ROW_TYPE

    private val listAdapter = DiscoveryEpisodeHorizontalRecyclerViewAdapter(listener)
    // Only known once the row has been bound; before that, showProgressBar and setEpisodes
    // reach the adapter alone.
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null

    fun showProgressBar(){
        // INVISIBLE rather than GONE keeps the list's space in the layout, so the row height does
        // not jump while loading.
        recyclerView?.visibility = View.INVISIBLE
        progressBar?.visibility = View.VISIBLE
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder) {
        when (viewHolder) {
            is ViewHolderDiscoveryTopEpisodeRow ->{
                viewHolder.title.text =  title
                (viewHolder.rvEpisodeList).setHasFixedSize(true)
                (viewHolder.rvEpisodeList).isHorizontalScrollBarEnabled = false
                (viewHolder.rvEpisodeList).adapter = listAdapter
                viewHolder.button.setOnClickListener {
                    moreListener?.onTopEpisodesMoreClicked()
                }

                // Stored on each bind so later visibility toggles reach the holder now showing
                // this row.
                recyclerView = viewHolder.rvEpisodeList
                progressBar = viewHolder.progressBar
            }
        }
    }

    fun setEpisodes(list: List<MinifiedEpisodePOJO>){
        progressBar?.visibility = View.INVISIBLE
        recyclerView?.visibility = View.VISIBLE
        // Hands the list to the adapter even when the row is unbound, so the episodes appear once
        // a holder attaches it.
        listAdapter.setEpisodes(list)
    }


}
