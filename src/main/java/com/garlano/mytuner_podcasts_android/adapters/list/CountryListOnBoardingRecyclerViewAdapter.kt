/*
 * Shows a list of countries, each row with a flag image loaded through Picasso and the country
 * name, and highlights at most one selected row in gray. setCountries replaces the whole list. A
 * row click passes that row's position to the listener, which can call selectPosition to move the
 * highlight. selectPosition and clear both rebind every row.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.squareup.picasso.Picasso

class CountryListOnBoardingRecyclerViewAdapter(val listener: OnBordingCountrySelectionFragmentInterface?) :
        RecyclerView.Adapter<CountryListOnBoardingRecyclerViewAdapter.OnBordingCountryListViewHolder>() {

    /**
     * Holds its own copy: setCountries copies the entries in, so later changes to the caller's
     * list do not show here.
     */
    private var mCountriesList = ArrayList<Country>()
    /**
     * -1 means no row is highlighted.
     */
    private var selectedPosition = -1

    interface OnBordingCountrySelectionFragmentInterface {
        fun listCountrySelected(position: Int)
    }

    inner class OnBordingCountryListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val flagImage = itemView.findViewById<ImageView>(R.id.iv_country_flag_region_on_bording_subscribe_podcasts_country_flag_fragment)
        val countryText = itemView.findViewById<TextView>(R.id.tv_country_name_fragment_country_flag_row_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnBordingCountryListViewHolder {
        val currentView = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_on_board_subscribe_podcasts_country_flag_row_item, parent, false)

        return OnBordingCountryListViewHolder(currentView)
    }

    override fun getItemCount(): Int {
        return mCountriesList.size
    }

    fun setCountries(list: List<Country>) {
        mCountriesList.clear()
        mCountriesList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Indexes the list directly, so an out-of-range pos throws instead of returning null.
     */
    fun getItem(pos: Int): Country? {
        return mCountriesList[pos]
    }

    fun selectPosition(pos: Int) {
        // Selecting the already selected row returns early and skips a full rebind.
        if (pos == selectedPosition) {
            return
        }
        selectedPosition = pos
        notifyDataSetChanged()
    }

    fun clear() {
        mCountriesList.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: OnBordingCountryListViewHolder, pos: Int) {
        val currentCountry: Country = mCountriesList[pos]

        Picasso.get()
                .load(currentCountry.flagUrl)
                .placeholder(R.drawable.placeholder)
                .fit()
                .into(viewHolder.flagImage)

        viewHolder.countryText.text = currentCountry.name
        viewHolder.itemView.setOnClickListener {
            // Reports the position captured when this row was bound.
            listener?.listCountrySelected(pos)
        }
        if (pos == selectedPosition) {
            viewHolder.itemView.setBackgroundColor(ResourcesCompat.getColor(viewHolder.itemView.context.resources, R.color.background_gray, null))
        } else {
            // Recycled views may still have the gray from a previously selected row, so unselected
            // rows must clear it.
            viewHolder.itemView.background = null
        }

    }

}
