/*
 * Renders a titled row of in-progress episodes inside a vertical list, backed by a horizontal
 * adapter the row creates once with the episode listener. Binding points the holder's list at that
 * adapter and wires the row's button to the in-progress "more" listener. setEpisodes and
 * notifyDataSetChanged act on the adapter directly, so they work whether or not the row is
 * currently on screen.
 */
package com.garlano.mytuner_podcasts_android.list_nested.discovery_renders

import android.app.Application
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.adapters.list.MyListInProgressHorizontalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.my_list.MyListFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory.ViewHolderMyListProgressEpisodeRow

class MyListEpisodeProgressRowRender(
        private val title: String,
        private val listener: BaseFragment.EpisodeSelectionInterface?,
        val moreListener: MyListFragment.MyListInProgressEpisodesMoreButtonInterface?
) : VerticalRowRenderInterface {

    override val itemViewType: DiscoveryListItemTypeRecyclerViewType
        get() = DiscoveryListItemTypeRecyclerViewType.MY_LIST_PROGRESS_EPISODE_ROW_TYPE

    private val mListAdapter = MyListInProgressHorizontalRecyclerViewAdapter(listener)

    /**
     * Lets callers refresh every horizontal item without supplying a new list.
     */
    fun notifyDataSetChanged() {
        mListAdapter.notifyDataSetChanged()
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is ViewHolderMyListProgressEpisodeRow) {
            viewHolder.title.text = title

        with(viewHolder.rvEpisodeList){
            isHorizontalScrollBarEnabled = false
        }
        // Assigning the same adapter on every bind makes a recycled holder show this row's
        // episodes. setHasFixedSize tells the list that adapter content changes do not alter its
        // size.
        with(viewHolder.rvEpisodeList) {
            setHasFixedSize(true)
            isHorizontalScrollBarEnabled = false
            adapter = mListAdapter
        }
        viewHolder.button.setOnClickListener {
            moreListener?.onMoreInProgressClicked()
        }

        }
    }

    /**
     * Passes the application straight to the adapter; the row keeps no reference to it.
     */
    fun setApp(app: Application){
        mListAdapter.setApp(app)
    }

    fun setEpisodes(list: List<EpisodeInProgressPOJO>) {
        mListAdapter.setData(list)
    }
}
