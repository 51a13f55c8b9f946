/*
 * The navigation contract for the host activity. The activity forwards its lifecycle, state saving
 * and Back to it, asks for screens by id or name through the changeTo methods, and opens dialogs
 * through the open methods.
 */
package com.garlano.mytuner_podcasts_android.navigation

import android.os.Bundle
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.RefreshFavoritePOJO

/**
 * What the host activity asks of its navigation: one method per screen or dialog it opens, Back,
 * and the state kept across recreation (NavigationManager implements it).
 */
interface CustomFragmentManager {
    /**
     * The bundle passed here is the one filled by storeState, or null on a first start.
     */
    fun onCreate(savedInstanceState: Bundle?)
    fun storeState(outState: Bundle?)
    fun onBackPressed()
    /**
     * The object carries the favourite change to apply to the visible screen.
     */
    fun refreshViewFavorite(refreshFavObj: RefreshFavoritePOJO)

    fun changeToHomeFragment()
    fun changeToSearchFragment()
    fun changeToMyListFragment()
    fun changeToDicosveryFragment()
    fun changeToSettingsFragment()
    fun changeToPodcastDetails(id_podcast: Long)
    fun changeToPodcastRelated(id_podcast: Long)
    fun changeToDicosveryCategoryFragment()
    fun changeToDiscoveryCategoryGenresPodcastList(genre_id: Long, genre_name: String)
    fun changeToDiscoveryLanguageFragment()
    fun changeToDiscoveryLanguageTopPodcastsFragment(language_id: String, language_name: String)
    fun changeToDiscoveryCountryFragment()
    fun changeToDiscoveryCountryTopPodcastsFragment(country_code: String, country_name: String)
    fun changeToShowMoreTopPodcastFragment()
    fun changeToShowMoreTopEpisodesFragment()
    fun changeToMyListSubscribedEpisodesFragment()
    fun changeToMyListNewEpisodeFragment()
    fun changeToMyListDownloadFragment()
    fun changeToMyListInProgressFragment()

    fun openEpisodeExtraOptionsDialog(episode_id: Long, podcast_id: Long)
    fun openCountrySelectionDialog(coutry_code: String?)
}
