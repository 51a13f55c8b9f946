package com.garlano.mytuner_podcasts_android.connectivity

import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.api.body.FavoritePodcastBody
import com.garlano.mytuner_podcasts_android.api.body.FavoriteSyncItem
import com.garlano.mytuner_podcasts_android.api.body.GenreInterestsBody
import com.garlano.mytuner_podcasts_android.api.body.HomeTabsBody
import com.garlano.mytuner_podcasts_android.api.body.SyncFavoritesBody
import com.garlano.mytuner_podcasts_android.api.model.CategoryGenresResponse
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.api.model.FavoritesResponse
import com.garlano.mytuner_podcasts_android.api.model.Genre
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisodes
import com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.home_tab.HomeTab
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.data.repository.ServerApiResult
import com.garlano.mytuner_podcasts_android.data.repository.awaitResult
import com.garlano.mytuner_podcasts_android.data.repository.convertToGenericViewResult
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref
import retrofit2.Response

class MainRepository() {


    /**
     * Tabs are always returned from the database, so a failed request still yields the previously
     * stored tabs when any exist.
     */
    private suspend fun loadHomeTabsCoroutine(country: Country): GenericViewResult<List<HomeTab>> {
        val appCodename = "mytuner_podcasts_android"
        val userToken = ""
        val language = NetworkUtils.getLocale(app.applicationContext)
        val countryCode = country.countryCode
        val deviceToken = preferencesHelper.getDeviceToken()
        if (deviceToken == null || deviceToken.isBlank()) {
            return GenericViewResult.Error(Throwable(app.getString(R.string.server_error_generic_error_message)))
        }
        val remoteAPI = remoteAPI
            ?: return GenericViewResult.Error(Exception(MyTunerPodcastApp.getInstance().getString(R.string.server_error_generic_error_message)))

        val homeTabsBody = HomeTabsBody(countryCode, language.toString(), appCodename, deviceToken, userToken)
        val homeTabsResult = awaitResult(remoteAPI.getHomeTabs(homeTabsBody))
        try {
            // Only Ok writes anything; any other result falls through to the database reload.
            when (homeTabsResult) {
                is ServerApiResult.Ok -> {
                    // Room runs the save in one transaction, so a failure partway leaves the
                    // earlier tabs untouched.
                    localStore.database().runInTransaction(Runnable {
                        // Store the received tabs in the database
                        localStore.saveHomeTabs(homeTabsResult.value, preferencesHelper, country)
                    })
                }
            }

            // Reload tabs from the database
            val homeTabs =  localStore.homeTabDao().getAll()
            // An empty table is an error with an empty message, the same as a thrown exception.
            return if (homeTabs.isEmpty()) {
                GenericViewResult.Error(Throwable(""))
            } else {
                GenericViewResult.Ok(homeTabs)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return GenericViewResult.Error(Throwable(""))
    }

    /**
     * Genres are saved locally before the device token check, so they are kept even when no
     * request is sent.
     */
    private suspend fun submitOnBoardingCoroutine(genres: List<Genre>, country: Country?): GenericViewResult<Boolean> {
        val genresList = genres

        val appCodename = "mytuner_podcasts_android"
        val userToken = ""
        val deviceToken = preferencesHelper.getDeviceToken()

        // Save genres into the database; failures are ignored
        try {
            addAllFavorites(genresList)
        } catch (ignored: Throwable) {
        }

        // Send onboarding results to the server
        if (deviceToken == null || deviceToken.isBlank()) {
            return GenericViewResult.Error(Throwable(app.getString(R.string.server_error_generic_error_message)))
        }
        val remoteAPI = remoteAPI
            ?: return GenericViewResult.Error(Exception(MyTunerPodcastApp.getInstance().getString(R.string.server_error_generic_error_message)))

        val eventBody = GenreInterestsBody(appCodename, deviceToken, userToken, genresList)

        val response = awaitResult(remoteAPI.submitGenreInterests(eventBody))

        // On server success onboarding is marked completed whether or not a country was given;
        // true is returned only when a country was also stored.
        return convertToGenericViewResult(response) { t ->
            preferencesHelper.setOnboardingCompleted(true)
            if (country != null) {
                preferencesHelper.setCountry(country)
                return@convertToGenericViewResult true
            }
            false
        }
    }

    private suspend fun syncPodcastFavoriteCoroutine(timestamp: Long, notifyLocalStore: Boolean): GenericViewResult<Boolean> {
        val appCodename = "mytuner_podcasts_android"
        val userToken = ""
        val deviceToken = preferencesHelper.getDeviceToken()

        if (deviceToken == null || deviceToken.isBlank()) {
            return GenericViewResult.Error(Throwable(app.getString(R.string.server_error_generic_error_message)))
        }
        // Prepare the request body
        val syncFavoritesBody = SyncFavoritesBody(appCodename, deviceToken, userToken, timestamp)

        // Get unsynced favorites
        val unsyncedFavorites = localStore.favoriteSyncDao().getAll()
        val items = unsyncedFavorites.map { item ->
            FavoriteSyncItem(item.action).apply {
                this.setPodcast(FavoritePodcastBody(item.podcastId, item.timestamp, item.nOrd))
            }
        }

        // Items are set only when there are pending changes; otherwise only the timestamp is sent.
        if (items.isNotEmpty()) {
            syncFavoritesBody.setItems(items)
        }

        val remoteAPI = remoteAPI
            ?: return GenericViewResult.Error(Exception(MyTunerPodcastApp.getInstance().getString(R.string.server_error_generic_error_message)))

        // Send request to the server
        val response = awaitResult(remoteAPI.syncFavorites(syncFavoritesBody))

        // With notifyLocalStore false, nothing is written to the database and the result is false.
        return convertToGenericViewResult(response) { model: FavoritesResponse ->
            // Handle the response
            if (notifyLocalStore) {
                // Clearing the pending queue and storing the server's favorites share one
                // transaction, so either both apply or neither does.
                localStore.database().runInTransaction(Runnable {
                    // Delete synced items from the local DB
                    localStore.favoriteSyncDao().deleteAll()
                    // Save new data from backend into the local DB
                    localStore.saveFavorites(model.favorites)
                })
            }

            // The timestamp is stored even when notifyLocalStore is false, so the pending queue is
            // kept but the next sync starts from the newer timestamp.
            preferencesHelper.setFavoritesTimestamp(model.favoritesTimestamp)

            notifyLocalStore
        }
    }

    /**
     * A null deferred or a null body leaves the result null, written through the ref instead of
     * returned.
     */
    private suspend fun requestRemotePodcastEpisodesCoroutine(result: Deferred<Response<PodcastEpisodes>>?, episode: Ref.ObjectRef<PodcastEpisodes?>) {
        val response = result?.await()
        episode.element = response?.body()
    }

    /**
     * Maps a category response to its genre list, for use where a function value is expected.
     */
    object ItemsExtractor : kotlin.Function1<CategoryGenresResponse, List<Genre>> {
        override fun invoke(it: CategoryGenresResponse): List<Genre> {
            return it.getGenres()
        }
    }


}
