/*
 * Fills a title-and-count list row with a fixed title and a changeable number, and passes taps on
 * the row to an optional subscribed-selection listener.
 */
package com.garlano.mytuner_podcasts_android.adapters.list_nested.discovery_renders

import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType
import com.garlano.mytuner_podcasts_android.ui.my_list.MyListFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory.ViewHolderMyListTitleOnlyRow

class MyListTitleSubscribedRowRender(
    private val title: String,
    var iconNum: Int,
    val listener: MyListFragment.MyListSubscribedSelectionInterface?
) : VerticalRowRenderInterface {

    override val itemViewType: DiscoveryListItemTypeRecyclerViewType =
        DiscoveryListItemTypeRecyclerViewType.MY_LIST_TITLE_ONLY_ROW_TYPE

    /**
     * Only a ViewHolderMyListTitleOnlyRow is filled. iconNum is mutable, so a count changed from 5
     * to 6 shows "6" only once the row is bound again.
     */
    override fun bindView(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is ViewHolderMyListTitleOnlyRow) {
            viewHolder.title.text = title
            viewHolder.numberItems.text = iconNum.toString()

            // Replaced on each bind, so a reused holder stops calling the listener of the row it
            // showed before.
            viewHolder.itemView.setOnClickListener {
                listener?.onSubscribedSelected()
            }
        }
    }
}
