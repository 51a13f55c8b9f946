/*
 * Fills a title-and-count list row with a fixed title and a changeable number, and passes taps on
 * the row to an optional downloaded-selection listener.
 */
package com.garlano.mytuner_podcasts_android.adapters.list_nested.discovery_renders

import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType
import com.garlano.mytuner_podcasts_android.ui.my_list.MyListFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory.ViewHolderMyListTitleOnlyRow

class MyListTitleDownloadRowRender(
    private val title: String,
    var iconNum: Int,
    val listener: MyListFragment.MyListDownloadedSelectionInterface?
) : VerticalRowRenderInterface {

    override val itemViewType: DiscoveryListItemTypeRecyclerViewType =
        DiscoveryListItemTypeRecyclerViewType.MY_LIST_TITLE_ONLY_ROW_TYPE

    /**
     * Sets nothing unless the holder is a ViewHolderMyListTitleOnlyRow. iconNum is read at bind
     * time, so setting it to 3 shows "3" only after the row is bound again.
     */
    override fun bindView(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is ViewHolderMyListTitleOnlyRow) {
            viewHolder.title.text = title
            viewHolder.numberItems.text = iconNum.toString()

            // Set on every bind so a recycled holder calls this row's listener; with a null
            // listener, taps do nothing.
            viewHolder.itemView.setOnClickListener {
                listener?.onDownloadedSelected()
            }
        }
    }
}
