/*
 * Keeps a process-wide, in-memory list of favorite podcast ids and of new episodes, and keeps both
 * in step with MainRepository (local store and remote calls) and with broadcasts. Loading reads
 * the stored ids first and then fetches new episodes. Subscribing runs the remote subscribe, then
 * local inserts, then the episode fetch, then the in-memory add and a broadcast. Sync clears the
 * local favorites, replaces the ids with the server's list and re-adds each one in order before a
 * single synced broadcast. Many methods launch a fresh coroutine and return at once, so callers
 * cannot tell when the work ends.
 */
package com.garlano.mytuner_podcasts_android.favorites

import android.app.Application
import android.util.Log
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.Podcast
import com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites.PodcastFavorite
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.api.model.PodcastDetailAndRelatedPodcasts
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import com.garlano.mytuner_podcasts_android.util.exception.NetworkException2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The constructor is private, so instances come only from getInstance.
 */
class FavoritesManager private constructor(val app: Application) {
    // Copy-on-write lists, since coroutines on the default pool add to and remove from them at once.
    var favorites: MutableList<Long> = CopyOnWriteArrayList()

    /**
     * Holds episodes of all favorites mixed together; removeNewEpisodes filters them per podcast
     * by podcastId.
     */
    var newEpisodes: MutableList<PodcastEpisode>? = CopyOnWriteArrayList()

    companion object {
        @Volatile
        private var instance: FavoritesManager? = null

        // Double-checked locking: the volatile read skips the lock once an instance exists. The
        // Application from the first call is kept, and later arguments are ignored.
        fun getInstance(app: Application): FavoritesManager {
            return instance ?: synchronized(FavoritesManager::class.java) {
                instance ?: FavoritesManager(app)
                    .also { instance = it }
            }
        }
    }

    /* favorites */
    fun loadFavorites() {
        // The scope has no dispatcher set, so the coroutine runs on Dispatchers.Default and is
        // tied to no lifecycle.
        CoroutineScope(Job()).launch {
            val localFav = MainRepository.getInstance(app).getFavoriteIds()
            // If the repository returns null, the !! throws, the coroutine ends, and
            // loadNewEpisodes is never reached.
            this@FavoritesManager.favorites = CopyOnWriteArrayList(localFav!!)
            // Episodes are fetched only after the ids are in place.
            loadNewEpisodes()
        }
    }

    /* episodess*/
    fun loadNewEpisodes() {
        CoroutineScope(Job()).launch {
            try {
                val remoteFav = MainRepository.getInstance(app).getNewEpisodes()
                // A result that is not Ok sets newEpisodes to null, and later add, clear and remove
                // calls on it then do nothing until a fetch succeeds.
                this@FavoritesManager.newEpisodes =
                    (remoteFav as? GenericViewResult.Ok)?.value?.episodes?.let { CopyOnWriteArrayList(it) }
            } catch (e: NetworkException2) {
                e.printStackTrace()
                Log.e("New Episodes", Unit.toString())
            }
        }
    }



    /**
     * Returns the launched Job so that favoritesSync can wait on the clear.
     */
    fun removeAllFavorites() =
        CoroutineScope(Job()).launch {
            MainRepository.getInstance(app).clearFavorites()
        }

    suspend fun getFavoritePodcast(podcastId: Long): MinifiedPodcastPOJO? {
        // Runs the repository query on the IO pool and suspends the caller until it returns.
        return withContext(Dispatchers.IO) {
            MainRepository.getInstance(app).getFavoritePodcast(podcastId)
        }
    }

    suspend fun getFavoritesObjects(): List<MinifiedPodcastPOJO>? {

        return withContext(Dispatchers.IO){
                MainRepository.getInstance(app).getFavoritesObjects()
        }
    }



    fun removeFavorite(podcastId: Long) {

        val repository = MainRepository.getInstance(app)


        // Only the in-memory list is checked; an id missing from it makes this a no-op, with no
        // remote call.
        if (isFavorite(podcastId)) {
            CoroutineScope(Job()).launch {
                val remotePodcast = repository?.isSubscribed(podcastId)

                // Both isSubscribed and unsubscribe must return Ok; any other result leaves memory
                // untouched and sends nothing.
                when (remotePodcast) {
                    is GenericViewResult.Ok -> {

                        when (repository.unsubscribe(podcastId)) {
                            is GenericViewResult.Ok<*> -> {

                                this@FavoritesManager.favorites.remove(podcastId)
                                // Drops this podcast's episodes, which sends its own new-episodes
                                // broadcast before the favorite-changed one below.
                                removeNewEpisodes(podcastId)

                                val broadcastManager = BroadcastSenderManager.getInstance()
                                val broadcast = broadcastManager.createFavoriteChangedIntent(podcastId)
                                broadcastManager.sendBroadcast(broadcast, app.applicationContext)

                            }

                        }

                    }

                }


            }

        }
    }
    fun favoritesSync() {

        val repository = MainRepository.getInstance(app)
        CoroutineScope(Job()).launch {

            val favoritesResponse = repository?.syncFavorites()

            when (favoritesResponse) {
                is GenericViewResult.Ok -> {
                    // A null favorites list from an Ok response makes the sync do nothing more.
                    val favorites = favoritesResponse.value.favorites

                    favorites?.let {
                        // The local clear is awaited, so it runs before the re-adds started below;
                        // the in-memory list is replaced at once.
                        this@FavoritesManager.removeAllFavorites().join()

                        // For a server list with podcastId 5 and 9, favorites becomes [5, 9].
                        this@FavoritesManager.favorites = CopyOnWriteArrayList(it.map { it.podcastId })
                        this@FavoritesManager.newEpisodes?.clear()

                        val syncedTime = favoritesResponse.value.timestamp

                        this@FavoritesManager.addAllCurrentFavorites(syncedTime)
                    }

                }
            }
        }

    }

    /**
     * Fetches the podcast's episodes and merges them into newEpisodes; any Throwable is swallowed
     * without a trace.
     */
    fun addNewEpisodes(podcastId: Long) {
            CoroutineScope(Job()).launch {
                try {
                    val podcastEpisodes =
                        MainRepository.getInstance(app).getPodcastEpisodes(podcastId)

                    (podcastEpisodes as? GenericViewResult.Ok)?.value?.episodes?.let { episodes ->
                        if (this@FavoritesManager.newEpisodes?.containsAll(episodes) == false) {
                            this@FavoritesManager.newEpisodes?.addAll(episodes)

                            val broadcastManager = BroadcastSenderManager.getInstance()
                            val broadcast = broadcastManager.createNewEpisodesIntent()
                            broadcastManager.sendBroadcast(broadcast, app.applicationContext)

                        } else Unit

                    }
                } catch (e: Throwable) {
                }
            }
        }


    /**
     * Reflects only the in-memory list, so the answer is false until loadFavorites or a sync has
     * filled it.
     */
    fun isFavorite(podcastId: Long): Boolean {
        return this.favorites.contains(podcastId)
    }

    /**
     * Adds the id to memory and broadcasts only when addFavoriteRemote returns Ok. An id already
     * in the list skips the remote call entirely.
     */
    private fun addAndSendBroadcast(podcastId: Long) {
        val repository = MainRepository.getInstance(app)
        if (!isFavorite(podcastId)) {
            CoroutineScope(Job()).launch {

                        val resultRemote = repository?.addFavoriteRemote(podcastId)

                        when (resultRemote) {

                            is GenericViewResult.Ok -> {

                                this@FavoritesManager.favorites.add(podcastId)
                                val broadcastManager =  BroadcastSenderManager.getInstance()
                                val broadcast = broadcastManager.createFavoriteChangedIntent(podcastId)
                                broadcastManager.sendBroadcast(broadcast, app.applicationContext)

                            }

                        }


            }
        }
    }



    /**
     * Runs synchronously on the caller's thread. When newEpisodes is null, nothing happens and
     * nothing is broadcast.
     */
    fun removeNewEpisodes(podcastId: Long) {
        this.newEpisodes?.let {
            var index = 0
            // The index only advances when nothing was removed, because removal shifts later items
            // down. For podcast ids [1, 2, 1] and id 1: the item at 0 is removed, leaving [2, 1];
            // index 0 holds 2, so the index moves to 1; that 1 is removed, leaving [2].
            while (index < it.size) {//Foreach modifies list
                if (it[index].podcastId == podcastId) {
                    it.removeAt(index)
                } else
                    index++
            }

            // The broadcast goes out even when no episode matched.
            val broadcastManager =  BroadcastSenderManager.getInstance()
            val broadcast = broadcastManager.createNewEpisodesIntent()
            broadcastManager.sendBroadcast(broadcast, app.applicationContext)
        }

    }

    /**
     * Fetches the podcast details and stores a Podcast row built from them. It returns true only
     * after the insert. A non-Ok result, a null podcastDetail, a failed cast or any thrown error
     * all yield false.
     */
    private suspend fun addToLocalDB(podcastId: Long): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val repository = MainRepository.getInstance(app)
                //podcastDetails
                val resultDetail = repository.getPodcastDetails(podcastId)

                when (resultDetail) {
                    is GenericViewResult.Ok<*> -> {
                        val detail = (resultDetail.value as PodcastDetailAndRelatedPodcasts).podcastDetail!!

                        val podcast = Podcast(detail.id, detail.name, detail.artistName, detail.imageUrlSmall, detail.imageUrlLarge, detail.description, detail.subscriberCount, detail.episodeCount)
                        repository.insertPodcast(podcast)
                        true
                    }
                    else -> {
                        false
                    }
                }
            } catch (e: Throwable) {
                false
            }
        }
    }


    /**
     * Two paths, by whether the podcast row already exists locally. For a new podcast, the
     * favorite row is written only if the subscribe succeeds and addToLocalDB stores the details.
     * For a known podcast, the favorite row is written whatever the subscribe result is, while
     * episodes, the in-memory add, the broadcast and the log event still need Ok.
     */
    suspend fun addFavorite(podcastId: Long) {
        val repository = MainRepository.getInstance(app)

        //local podcast query before podcast details request and insertion
        val maybePodcast = repository.getPodcastById(podcastId)
        if (maybePodcast == null) {//is not in local db already

            //api subscribe request
            val resultSubscribe = repository?.subscribe(podcastId)
            when (resultSubscribe) {
                is GenericViewResult.Ok<*> -> {
                    if (addToLocalDB(podcastId)) {
                        withContext(Dispatchers.IO) {
                            // The row gets the current time in seconds from NetworkUtils.
                            repository.localStore.mPodcastFavoriteDao.insert(PodcastFavorite(podcastId, NetworkUtils.currentTimeSeconds(), 0L))
                        }
                        addNewEpisodes(podcastId)
                        addAndSendBroadcast(podcastId)
                        repository.logEvent("PODCAST_SUBSCRIBED", null)
                    }

                }
            }

        } else {
            //api subscribe request
            val resultSubscribe = repository.subscribe(podcastId)


            //local favorite table insertion and broadcast
            val date = NetworkUtils.currentTimeSeconds()
            withContext(Dispatchers.IO) {
                repository.localStore.mPodcastFavoriteDao.insert(PodcastFavorite(podcastId, date, 0L))
            }
            when (resultSubscribe) {

                is GenericViewResult.Ok<*> -> {
                    addNewEpisodes(podcastId)
                    addAndSendBroadcast(podcastId)
                    repository.logEvent("PODCAST_SUBSCRIBED", null)

                }
            }
        }
    }

    /**
     * Works on a snapshot copy, so later changes to favorites do not alter the loop. runBlocking
     * holds a Default-pool thread until every addFavorite has finished, one id after another.
     * After a sync the ids are already in favorites, so addAndSendBroadcast skips them; the only
     * broadcast then is the synced one below.
     */
    fun addAllCurrentFavorites(timestamp: Long) {
        val favoriteIds = ArrayList(this.favorites)

        CoroutineScope(Job()).launch {
            synchronized(favoriteIds) {
                // adds the favorites one by one, in order
                runBlocking {

                    favoriteIds.forEach { favoriteId ->
                        addFavorite(favoriteId)
                    }

                }
            }

            // Sent after the loop ends. If an addFavorite call throws, the coroutine ends first
            // and this broadcast is not sent.
            val broadcastManager = BroadcastSenderManager.getInstance()
            val broadcast = broadcastManager.createFavoriteSyncedIntent()
            broadcastManager.sendBroadcast(broadcast, app.applicationContext)
        }

    }

}
