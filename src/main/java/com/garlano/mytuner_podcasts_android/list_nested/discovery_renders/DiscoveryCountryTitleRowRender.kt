/*
 * Renders a title-only discovery row showing a country title, and passes a tap anywhere on the row
 * to the country selection listener.
 */
package com.garlano.mytuner_podcasts_android.list_nested.discovery_renders

import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.ui.discovery.DiscoveryFragment.DiscoveryCountrySelectionInterface
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory.ViewHolderDiscoveryTitleOnly

class DiscoveryCountryTitleRowRender(private val title: String, val listener: DiscoveryCountrySelectionInterface?) :
    VerticalRowRenderInterface {

    override val itemViewType: VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType
            = VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType.DISCOVERY_TITLE_ONLY_ROW_TYPE


    override fun bindView(viewHolder: RecyclerView.ViewHolder) {
        // A holder of any other type falls through the when untouched, so a wrong view type leaves
        // the row blank rather than crashing.
        when (viewHolder) {
            is ViewHolderDiscoveryTitleOnly ->{
                viewHolder.title.text = title
                // Each bind sets the listener afresh, overwriting whatever a previous row attached
                // to this recycled holder; with a null listener a tap is a no-op.
                viewHolder.itemView.setOnClickListener {
                    listener?.onCountrySelected()
                }
            }
        }
    }



}
