/*
 * Shows the onboarding genres in a grid and lets the user toggle each one. Each cell carries the
 * genre name, up to three artwork thumbnails and an on/off icon. setGenres fills the list and
 * drops any earlier selections. Binding reads selectedIds to pick the icon, and a tap flips the
 * genre's id in selectedIds and rebinds that cell. selectedElements gives callers a copy of the
 * chosen ids.
 */
package com.garlano.mytuner_podcasts_android.adapters.grid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.api.model.Genre
import com.garlano.mytuner_podcasts_android.util.view_ext.GridSquareImageView
import com.squareup.picasso.Picasso

class OnboardingGenresGridAdapter : RecyclerView.Adapter<OnboardingGenresGridAdapter.GenreViewHolder>() {

    /**
     * Backing list in display order; the positions RecyclerView passes in index straight into it.
     */
    private val genres = ArrayList<Genre>()
    /**
     * Ids of the toggled genres; being a set, it holds each genre at most once, and
     * selectedElements has no defined order.
     */
    private val selectedIds = HashSet<Long>()

    val selectedElements: List<Long>
        get() = selectedIds.toList()

    override fun getItemCount(): Int {
        return genres.size
    }

    override fun onBindViewHolder(viewHolder: GenreViewHolder, position: Int) {
        val genre = genres[position]
        viewHolder.title.text = genre.name
        if (selectedIds.contains(genre.genreId)) {
            viewHolder.imageDownLeft.setImageResource(R.drawable.ic_onboarding_genres_on)
        } else {
            viewHolder.imageDownLeft.setImageResource(R.drawable.ic_onboarding_genres_off)
        }

        // Artwork fills top-left, top-right and down-right in that order. Any fourth entry in top4
        // is not shown; a slot without artwork shows the placeholder, not a recycled cell's image.
        listOf(viewHolder.imageTopLeft, viewHolder.imageTopRight, viewHolder.imageDownRight).forEach {
            // Cancelling first stops a load still pending for the genre this recycled cell showed
            // before from landing on top of the new genre.
            Picasso.get().cancelRequest(it)
            it.setImageResource(R.drawable.placeholder)
        }
        // With a top4 of size 2, top-left and top-right get artwork and down-right keeps the
        // placeholder set above.
        if (genre.top4.isNotEmpty()) {
            Picasso.get().load(genre.top4[0].imageUrlSmall).placeholder(R.drawable.placeholder)
                .fit().into(viewHolder.imageTopLeft)
            if (genre.top4.size >= 2) {
                Picasso.get().load(genre.top4[1].imageUrlSmall).placeholder(R.drawable.placeholder)
                    .fit().into(viewHolder.imageTopRight)
                if (genre.top4.size >= 3) {
                    Picasso.get().load(genre.top4[2].imageUrlSmall)
                        .placeholder(R.drawable.placeholder).fit().into(viewHolder.imageDownRight)
                }
            }
        }

        // A tap on a selected genre removes its id and the next tap adds it back;
        // notifyItemChanged rebinds the cell so the icon matches selectedIds.
        viewHolder.itemView.setOnClickListener { view ->
            if (selectedIds.contains(genre.genreId)) {
                selectedIds.remove(genre.genreId)
            } else {
                selectedIds.add(genre.genreId)
            }
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        val context = parent.context
        val itemView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_on_board_select_podcast_genres_item, parent, false)

        return GenreViewHolder(itemView)
    }

    fun setGenres(genres: List<Genre>) {
        // Selections are cleared together with the list, so no id from a previous genre list stays
        // selected.
        selectedIds.clear()
        this.genres.clear()
        this.genres.addAll(genres)
        notifyDataSetChanged()
    }

    fun clear() {
        selectedIds.clear()
        genres.clear()
        notifyDataSetChanged()
    }

    inner class GenreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title = itemView.findViewById<TextView>(ViewIds.tv_title_fragment_select_favorite_genres_item)
        val imageTopLeft = itemView.findViewById<GridSquareImageView>(ViewIds.iv_top_left_fragment_select_favorite_genres_item)
        val imageTopRight = itemView.findViewById<GridSquareImageView>(ViewIds.iv_top_right_fragment_select_favorite_genres_item)
        /**
         * This slot shows the selection icon rather than artwork.
         */
        val imageDownLeft = itemView.findViewById<GridSquareImageView>(ViewIds.iv_down_left_fragment_select_favorite_genres_item)
        val imageDownRight = itemView.findViewById<GridSquareImageView>(ViewIds.iv_down_right_fragment_select_favorite_genres_item)
    }
}
