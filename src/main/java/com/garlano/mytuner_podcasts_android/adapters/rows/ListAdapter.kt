/*
 * Shows a list of row renderers in a RecyclerView: each row reports its view type,
 * ViewHolderFactory builds a holder for that type, and binding is handed back to the row at that
 * position.
 */
package com.garlano.mytuner_podcasts_android.adapters.rows

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory

class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var rows: ArrayList<VerticalRowRenderInterface> = ArrayList()

    fun setRow(index: Int, row: VerticalRowRenderInterface){
        // Out-of-range indices are silently ignored, so setRow only replaces and never grows the
        // list; index 3 on a 3-row list does nothing.
        if(index >= 0 && index < rows.size){
            rows[index] = row
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        return rows[position].itemViewType.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        rows[position].bindView(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderFactory.createViewHolder(parent, viewType)
    }

    fun setRows(rows: List<VerticalRowRenderInterface>){
        this.rows.clear()
        this.rows.addAll(rows)
        notifyDataSetChanged()
    }
}
