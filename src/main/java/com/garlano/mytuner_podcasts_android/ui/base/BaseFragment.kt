/*
 * Abstract base for the app's fragments: it supplies a title hook, a favorite-refresh hook, a
 * keyboard-hiding helper and a view cache that is cleared whenever the view is destroyed.
 * Subclasses override the open members, and the nested interfaces declare callbacks for podcast
 * and episode selection.
 */
package com.garlano.mytuner_podcasts_android.ui.base

import android.content.Context
import android.os.IBinder
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.RefreshFavoritePOJO

@Suppress("EmptyClassBlock", "TooGenericExceptionCaught", "WildcardImport")
abstract class BaseFragment : Fragment() {

    interface PodcastSelectionInterface {
        fun onPodcastSelected(podcastId: Long)
        fun onPodcastEpisodeSelected(podcastId: Long, episodeId: Long)
        fun isPodcastEpisodeSelected(podcastId: Long, episodeId: Long): Boolean
        fun onPodcastSubscribeClicked(podcastId: Long)
    }

    interface EpisodeSelectionInterface {
        fun onEpisodeRemoved(episodeId: Long)
        fun isEpisodeDownloaded(episodeId: Long): Boolean
        fun isEpisodeFavorite(episodeId: Long): Boolean
        fun onPodcastEpisodeSelected(podcastId: Long, episodeId: Long)
    }

    /**
     * Empty by default; subclasses return their own title.
     */
    open fun getTitle(): String = ""

    protected fun dismissKeyboard(windowToken: IBinder) {
        // Does nothing when the fragment has no activity or the service is not an
        // InputMethodManager.
        activity?.getSystemService(Context.INPUT_METHOD_SERVICE)?.let { it as? InputMethodManager }
            ?.hideSoftInputFromWindow(windowToken, 0)
    }

    open fun refreshViewFavorite(refreshFavObj: RefreshFavoritePOJO) {}

    // Cache of views looked up by id
    private var cachedViews: HashMap<*, *>? = null
    open fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Because clearCachedViews is open, a subclass override is what runs here.
        clearCachedViews()
    }
}
