/*
 * Backs a view pager of home grid tabs, keeping each tab's title, key and type code in three
 * parallel lists that addTab fills together. getItem picks a grid fragment class from the type
 * code at a position and passes it that position's key. It also keeps a weak reference to each
 * created fragment by position, so refreshViewFavorite can forward a favorite update to the
 * fragments that are still alive. The tab count comes from the title list.
 */
package com.garlano.mytuner_podcasts_android.adapters.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.HomeTab
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.RefreshFavoritePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.models.type_converts.HomeTabTypeConverter
import com.garlano.mytuner_podcasts_android.ui.home.grid.BaseHomeTabGridFragment
import com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.default_podcast.DefaultGridPodcast
import com.garlano.mytuner_podcasts_android.ui.home.grid.podcast.favorite_podcast.FavoriteTabFragment
import com.garlano.mytuner_podcasts_android.ui.home.grid.episode.default_episode.DefaultGridEpisode
import com.garlano.mytuner_podcasts_android.ui.home.grid.episode.recent_episode.RecentGridEpisode
import java.lang.ref.WeakReference

class TabLayoutGridViewAdapter(fragmentManager: FragmentManager, mDefaultMessage: String) : FragmentStatePagerAdapter(fragmentManager) {

    companion object

    /**
     * Index i in these three lists always describes the same tab, because addTab appends to all
     * three at once and clear empties all three.
     */
    private val mTabTitle: ArrayList<String> = arrayListOf()
    private val mTabKeyFragment: ArrayList<String> = arrayListOf()
    private val mTabType: ArrayList<Int?> = arrayListOf()

    // Weak references to the fragments created per position, used to forward favorite refreshes
    private val mTabRefFragment = hashMapOf<Int, WeakReference<BaseHomeTabGridFragment>>()

    /**
     * Returns null for any position at or beyond count.
     */
    fun getBackButtonTitle(pos: Int): CharSequence? {
        return if (pos < count) getPageTitle(pos) else null
    }

    fun getKeyForPosition(pos: Int): String? {
        // An out-of-range index is caught and turned into null rather than thrown.
        return try {
            mTabKeyFragment[pos]
        } catch (e: Throwable) {
            null
        }
    }

    override fun getCount(): Int {
        return mTabTitle.size
    }

    override fun getItem(pos: Int): Fragment {
        // A null or unrecognised code falls through to the else branch, which builds a
        // DefaultGridEpisode.
        val itemType = mTabType[pos]

        val instancedFragment: BaseHomeTabGridFragment =
                when (itemType) {
                    HomeTabTypeConverter.HomeTabType.PODCAST_FAVORITE.code ->
                        FavoriteTabFragment.newInstance(mTabKeyFragment[pos])

                    HomeTabTypeConverter.HomeTabType.PODCAST.code ->
                        DefaultGridPodcast.newInstance(mTabKeyFragment[pos])

                    HomeTabTypeConverter.HomeTabType.EPISODE_RECENT.code ->
                        RecentGridEpisode.newInstance(mTabKeyFragment[pos])

                    else ->
                        DefaultGridEpisode.newInstance(mTabKeyFragment[pos])
                }

        // Replaces any earlier reference held for the same position.
        mTabRefFragment[pos] = WeakReference(instancedFragment)

        return instancedFragment
    }

    override fun getPageTitle(pos: Int): CharSequence? {
        return mTabTitle[pos]
    }

    fun refreshViewFavorite(refreshFavObj: RefreshFavoritePOJO) {
        for (objKey in mTabRefFragment.keys) {
            // Positions at or beyond count are skipped, which covers stale entries left behind
            // after clear. get() yields null once a fragment has been collected, so those
            // fragments are skipped as well.
            if (mTabRefFragment[objKey] != null && objKey < count) {
                mTabRefFragment[objKey]?.get()?.refreshViewFavorite(refreshFavObj)
            }
        }
    }

    fun addTab(tab: HomeTab) {
        // A tab with this key never becomes a page, so the positions of later tabs shift down by
        // one.
        if (tab.key != "PODCAST_LIST_23") {
            mTabTitle.add(tab.name)
            mTabKeyFragment.add(tab.key)
            mTabType.add(tab.type.code)
        }
    }

    /**
     * mTabRefFragment is left untouched here; refreshViewFavorite relies on its count check to
     * ignore stale positions.
     */
    fun clear() {
        mTabTitle.clear()
        mTabKeyFragment.clear()
        mTabType.clear()
    }
}
