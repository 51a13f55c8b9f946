/*
 * Renders a title-only row in the discovery vertical list. It reports the title-only view type so
 * the adapter can create a matching holder. On bind it writes the title text and routes taps
 * anywhere on the row to the language-selection listener.
 */
package com.garlano.mytuner_podcasts_android.list_nested.discovery_renders

import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType
import com.garlano.mytuner_podcasts_android.ui.discovery.DiscoveryFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory.ViewHolderDiscoveryTitleOnly

class DiscoveryLanguageTitleRowRender(
    private val title: String,
    val listener: DiscoveryFragment.DiscoveryLanguageSelectionInterface?
) : VerticalRowRenderInterface {

    override val itemViewType: DiscoveryListItemTypeRecyclerViewType
        get() = DiscoveryListItemTypeRecyclerViewType.DISCOVERY_TITLE_ONLY_ROW_TYPE

    override fun bindView(viewHolder: RecyclerView.ViewHolder) {
        // Holders of any other type are left untouched, so a mismatch between itemViewType and the
        // holder built for it shows no title and no click handling.
        if (viewHolder is ViewHolderDiscoveryTitleOnly) {
            viewHolder.title.text = title
            viewHolder.itemView.setOnClickListener {
                listener?.onLanguageSelected()
            }
        }
    }


}
