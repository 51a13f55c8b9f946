/*
 * Turns the integer view type of a vertical list row into an inflated item layout wrapped in the
 * matching RecyclerView.ViewHolder, for the Discovery and My List screens. createViewHolder takes
 * the same parent and view type that RecyclerView passes to onCreateViewHolder, and it compares
 * that type against the values of the DiscoveryListItemTypeRecyclerViewType entries. Each nested
 * holder looks up its child views once, in its constructor, so binding code can read the fields
 * directly instead of searching the view tree on every bind.
 */
package com.garlano.mytuner_podcasts_android.util.factories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface

class ViewHolderFactory
{
    companion object
    {
        // The checks run in order, and the first one whose enum value equals viewType wins. For
        // example, a viewType equal to DISCOVERY_TOP_PODCASTS_ROW_TYPE.value fails the first two
        // checks, matches the third, and returns a ViewHolderDiscoveryTopPodcastRow built on the
        // shared top podcast or episode layout.
        fun createViewHolder(parent : ViewGroup, viewType: Int) : RecyclerView.ViewHolder
        {
            //Discovery
            if(viewType == VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType.DISCOVERY_TITLE_ONLY_ROW_TYPE.value)
            {
                // Passing parent lets the layout's own layout params resolve against the
                // RecyclerView. attachToRoot stays false because RecyclerView adds the item view
                // to itself later.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_discovery_title_only, parent, false)
                return ViewHolderDiscoveryTitleOnly(
                    view
                )
            }
            else if(viewType == VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType.DISCOVERY_TOP_EPISODES_ROW_TYPE.value)
            {
                // Top episode rows and top podcast rows inflate the same layout and differ only in
                // the holder class, so both holders read the same view ids.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_discovery_top_podcast_or_episode, parent, false)
                return ViewHolderDiscoveryTopEpisodeRow(
                    view
                )
            }
            else if(viewType == VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType.DISCOVERY_TOP_PODCASTS_ROW_TYPE.value)
            {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_discovery_top_podcast_or_episode, parent, false)
                return ViewHolderDiscoveryTopPodcastRow(
                    view
                )
            }
            //My List
            else if(viewType == VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType.MY_LIST_TITLE_ONLY_ROW_TYPE.value)
            {
                // My List rows are created by this same method and use the same enum type as the
                // Discovery rows.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_my_list_title_only, parent, false)
                return ViewHolderMyListTitleOnlyRow(
                    view
                )
            }
            else if(viewType == VerticalRowRenderInterface.Companion.DiscoveryListItemTypeRecyclerViewType.MY_LIST_PROGRESS_EPISODE_ROW_TYPE.value)
            {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_my_list_in_progress_list, parent, false)
                return ViewHolderMyListProgressEpisodeRow(
                    view
                )
            }
            else
            {
                // Reached for any viewType not listed above. A row type added to the enum must
                // also get a branch here, or creating its row throws.
                throw IllegalArgumentException("Unknown ViewHolder type: $viewType")
            }
        }
    }

    // Holds the header of a title-only Discovery row. Only the title is public; the image button
    // is looked up but kept private.
    class ViewHolderDiscoveryTitleOnly(view: View) : RecyclerView.ViewHolder(view)
    {
        val title: TextView = view.findViewById(ViewIds.tv_title_only_title_dicovery_fragment)
        private val button: ImageButton = view.findViewById(ViewIds.tv_button_only_title_dicovery_fragment)
    }

    // Holds a Discovery section that pairs a header and a "more" button with a nested horizontal
    // RecyclerView of podcasts, and a ProgressBar for the nested list.
    class ViewHolderDiscoveryTopPodcastRow(view: View) : RecyclerView.ViewHolder(view)
    {
        val title: TextView = view.findViewById(ViewIds.tv_title_popular_podcasts_dicovery_fragment)
        val button: Button = view.findViewById(ViewIds.b_button_more_popular_podcasts_dicovery_fragment)
        val rvPodcastList: RecyclerView = view.findViewById(ViewIds.rv_podcast_list_popular_podcasts_dicovery_fragment)
        val progressBar: ProgressBar = view.findViewById(ViewIds.podcast_list_popular_progress_bar)
    }

    // Reads the same ids as ViewHolderDiscoveryTopPodcastRow because both inflate one layout. Here
    // the nested RecyclerView is exposed as rvEpisodeList.
    class ViewHolderDiscoveryTopEpisodeRow(view: View) : RecyclerView.ViewHolder(view)
    {
        val title: TextView = view.findViewById(ViewIds.tv_title_popular_podcasts_dicovery_fragment)
        val button: Button = view.findViewById(ViewIds.b_button_more_popular_podcasts_dicovery_fragment)
        val rvEpisodeList: RecyclerView = view.findViewById(ViewIds.rv_podcast_list_popular_podcasts_dicovery_fragment)
        val progressBar: ProgressBar = view.findViewById(ViewIds.podcast_list_popular_progress_bar)
    }



    // Holds the My List in-progress section: a title, a "more" button and a nested episode list,
    // with no progress bar.
    class ViewHolderMyListProgressEpisodeRow(view: View) : RecyclerView.ViewHolder(view)
    {
        val title: TextView = view.findViewById(ViewIds.tv_title_popular_podcasts_my_list_fragment_list)
        val button: Button = view.findViewById(ViewIds.b_button_more_popular_podcasts_my_list_fragment_list)
        val rvEpisodeList: RecyclerView = view.findViewById(ViewIds.rv_podcast_list_popular_podcasts_my_list_fragment_list)
    }

    // Holds a My List header row. numberItems is a separate TextView, so a count can be shown next
    // to the title.
    class ViewHolderMyListTitleOnlyRow(view: View) : RecyclerView.ViewHolder(view)
    {
        val title: TextView = view.findViewById(ViewIds.tv_title_only_title_my_list_fragment)
        private val button: ImageButton = view.findViewById(ViewIds.ib_button_only_title_my_list_fragment)
        val numberItems: TextView = view.findViewById(ViewIds.tv_number_of_items_only_title_my_list_fragment)
    }
}
