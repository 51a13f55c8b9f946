package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

/**
 * Favourites sync: the time of the last sync and the changes made since, when there are any.
 */
class SyncFavoritesBody(mAppCodename: String, mDeviceToken: String, mUserToken: String, mTimestamp: Long) {

    @SerializedName("app_codename")
    private val appCodename: String = mAppCodename
    @SerializedName("device_token")
    private val deviceToken: String = mDeviceToken
    @SerializedName("user_token")
    private val userToken: String = mUserToken
    @SerializedName("timestamp")
    private val timestamp: Long = mTimestamp
    /**
     * Null until setItems is called. With Gson's default settings, a null field is left out, so a
     * sync with no changes sends no items key, only the timestamp and tokens.
     */
    @SerializedName("items")
    private var items: List<FavoriteSyncItem>? = null

    fun setItems(items: List<FavoriteSyncItem>) {
        this.items = items
    }
}
