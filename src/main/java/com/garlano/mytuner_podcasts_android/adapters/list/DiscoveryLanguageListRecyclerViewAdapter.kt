/*
 * Shows language names one per row, using the platform's simple list row. setLanguages replaces
 * the list, and a tap passes the language to the listener.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.api.model.Language

/**
 * Discovery's language list, one name per row. A tap opens that language's top podcasts through
 * the host.
 */
class DiscoveryLanguageListRecyclerViewAdapter(private val listener: LanguageSelectionFragmentDicoveryLanguageInterface?) :
    RecyclerView.Adapter<DiscoveryLanguageListRecyclerViewAdapter.LanguageViewHolder>() {

    private val languages = ArrayList<Language>()

    interface LanguageSelectionFragmentDicoveryLanguageInterface {
        fun listLanguageSelected(language: Language)
    }

    /**
     * The list is copied and every row redrawn, so the caller's later edits show only after
     * another call.
     */
    fun setLanguages(list: List<Language>) {
        languages.clear()
        languages.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = languages.size

    /**
     * Uses the platform row whose text view has the id text1.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LanguageViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
    )

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages[position]
        holder.name.text = language.name
        // With a null listener, the tap does nothing.
        holder.itemView.setOnClickListener { listener?.listLanguageSelected(language) }
    }

    class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(android.R.id.text1)
    }
}
