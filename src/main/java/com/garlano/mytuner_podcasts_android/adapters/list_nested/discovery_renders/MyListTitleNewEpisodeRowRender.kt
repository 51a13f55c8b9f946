/*
 * Fills a title-and-count list row with a fixed title and a changeable number, and passes taps on
 * the row to an optional new-episode listener.
 */
package com.garlano.mytuner_podcasts_android.adapters.list_nested.discovery_renders

import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType
import com.garlano.mytuner_podcasts_android.ui.my_list.MyListFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory.ViewHolderMyListTitleOnlyRow

class MyListTitleNewEpisodeRowRender(
    private val title: String,
    var iconNum: Int,
    val listener: MyListFragment.MyListNewEpisodeSelectionInterface?
) : VerticalRowRenderInterface {

    /**
     * Same view type as the downloaded and subscribed title renders, so all three bind to the same
     * ViewHolderMyListTitleOnlyRow.
     */
    override val itemViewType: DiscoveryListItemTypeRecyclerViewType =
        DiscoveryListItemTypeRecyclerViewType.MY_LIST_TITLE_ONLY_ROW_TYPE

    /**
     * A holder of any other class is left untouched. The count shown is iconNum as it stands when
     * the row is bound.
     */
    override fun bindView(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is ViewHolderMyListTitleOnlyRow) {
            viewHolder.title.text = title
            viewHolder.numberItems.text = iconNum.toString()

            // A null listener leaves the row clickable but makes the tap do nothing.
            viewHolder.itemView.setOnClickListener {
                listener?.onNewEpisodeSelected()
            }
        }
    }
}
