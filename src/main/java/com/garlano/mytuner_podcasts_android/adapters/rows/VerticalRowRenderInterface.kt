/*
 * Contract for one row of the vertical list: the row names its view type, whose integer value the
 * adapter uses to pick a holder, and fills whatever holder it is given.
 */
package com.garlano.mytuner_podcasts_android.adapters.rows

import androidx.recyclerview.widget.RecyclerView

interface VerticalRowRenderInterface {


    val itemViewType: DiscoveryListItemTypeRecyclerViewType

    fun bindView(viewHolder: RecyclerView.ViewHolder)

    companion object {

        enum class DiscoveryListItemTypeRecyclerViewType(val value: Int) {
            DISCOVERY_TOP_PODCASTS_ROW_TYPE(0),
            DISCOVERY_TOP_EPISODES_ROW_TYPE(1),
            DISCOVERY_TITLE_ONLY_ROW_TYPE(2),
            MY_LIST_TITLE_ONLY_ROW_TYPE(3),
            MY_LIST_PROGRESS_EPISODE_ROW_TYPE(4)
        }
    }
}
