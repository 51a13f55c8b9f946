/*
 * Shows genre names one per row, using the platform's simple list row, and reports a tapped genre
 * to the listener. setGenres replaces the whole list and redraws it.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.api.model.Genre

/**
 * Discovery's category (genre) list, one name per row. A tap opens that genre's podcasts through
 * the host.
 */
class DiscoveryCategoryListRecyclerViewAdapter(private val listener: GenreSelectionFragmentDiscoveryCategoryInterface?) :
    RecyclerView.Adapter<DiscoveryCategoryListRecyclerViewAdapter.GenreViewHolder>() {

    private val genres = ArrayList<Genre>()

    interface GenreSelectionFragmentDiscoveryCategoryInterface {
        fun listGenreSelected(genre: Genre)
    }

    fun setGenres(list: List<Genre>) {
        genres.clear()
        genres.addAll(list)
        // Redraws every row, since the whole list has changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = genres.size

    /**
     * simple_list_item_1 is the platform layout whose text view has the id text1, used below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GenreViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
    )

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        val genre = genres[position]
        holder.name.text = genre.name
        // With a null listener, the tap does nothing.
        holder.itemView.setOnClickListener { listener?.listGenreSelected(genre) }
    }

    class GenreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(android.R.id.text1)
    }
}
