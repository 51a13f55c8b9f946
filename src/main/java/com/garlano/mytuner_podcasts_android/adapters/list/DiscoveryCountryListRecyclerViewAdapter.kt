/*
 * Lists countries with their flags, reusing the country dialog's row layout and view holder but
 * without highlighting a selection. setItems replaces the list, and a tap passes the country to
 * the listener.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.squareup.picasso.Picasso

/**
 * Discovery's country list: each country with its flag. A tap opens that country's top podcasts
 * through the host.
 */
class DiscoveryCountryListRecyclerViewAdapter(private val listener: CountrySelectionFragmentDicoveryInterface?) :
    RecyclerView.Adapter<CountryDialogRecyclerViewAdapter.CountryViewHolder>() {

    private val countries = ArrayList<Country>()

    interface CountrySelectionFragmentDicoveryInterface {
        fun listCountrySelected(country: Country)
    }

    /**
     * The list is copied, so later changes to the caller's list do not show until setItems is
     * called again.
     */
    fun setItems(list: List<Country>) {
        countries.clear()
        countries.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = countries.size

    /**
     * The layout must match the ids that CountryViewHolder looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CountryDialogRecyclerViewAdapter.CountryViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_on_board_subscribe_podcasts_country_flag_row_item, parent, false)
    )

    override fun onBindViewHolder(holder: CountryDialogRecyclerViewAdapter.CountryViewHolder, position: Int) {
        val country = countries[position]
        Picasso.get().load(country.flagUrl).placeholder(R.drawable.placeholder).fit().into(holder.flagImage)
        holder.countryText.text = country.name
        // With a null listener, the tap does nothing.
        holder.itemView.setOnClickListener { listener?.listCountrySelected(country) }
    }
}
