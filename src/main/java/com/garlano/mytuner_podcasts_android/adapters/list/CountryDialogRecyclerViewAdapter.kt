/*
 * Lists countries with their flags for the toolbar dialog. The country whose code equals
 * selectedCountryCode gets a gray background, and a tap passes that country to the listener. The
 * row holder is also used by the discovery country list.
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

/**
 * The toolbar's country dialog: each country with its flag, the selected one highlighted. A tap
 * hands the country to the dialog.
 */
class CountryDialogRecyclerViewAdapter(
    private val listener: ToolbarCountrySelectionFragmentDialogInterface,
    private val selectedCountryCode: String?
) : RecyclerView.Adapter<CountryDialogRecyclerViewAdapter.CountryViewHolder>() {

    /**
     * A private copy, so changes to the caller's list show up only after setCountries is called
     * again.
     */
    private val countries = ArrayList<Country>()

    interface ToolbarCountrySelectionFragmentDialogInterface {
        fun listCountrySelected(country: Country)
    }

    fun setCountries(list: List<Country>) {
        countries.clear()
        countries.addAll(list)
        // Redraws every row; an empty list leaves the dialog blank.
        notifyDataSetChanged()
    }

    override fun getItemCount() = countries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CountryViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_on_board_subscribe_podcasts_country_flag_row_item, parent, false)
    )

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = countries[position]
        Picasso.get().load(country.flagUrl).placeholder(R.drawable.placeholder).fit().into(holder.flagImage)
        holder.countryText.text = country.name
        holder.itemView.setOnClickListener { listener.listCountrySelected(country) }
        // The match is an equality check on the code, so at most the rows carrying that code are
        // highlighted.
        if (country.countryCode == selectedCountryCode) {
            holder.itemView.setBackgroundColor(ResourcesCompat.getColor(holder.itemView.resources, R.color.background_gray, null))
        } else {
            // Holders are reused, so without this a recycled row could keep the gray of an earlier
            // selection.
            holder.itemView.background = null
        }
    }

    /**
     * The row layout must contain both ids, or findViewById fails when the non-null properties are
     * set.
     */
    class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val flagImage: ImageView = itemView.findViewById(R.id.iv_country_flag_region_on_bording_subscribe_podcasts_country_flag_fragment)
        val countryText: TextView = itemView.findViewById(R.id.tv_country_name_fragment_country_flag_row_item)
    }
}
