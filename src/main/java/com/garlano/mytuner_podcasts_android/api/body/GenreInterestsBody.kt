/*
 * Holds the fields Gson writes out as a JSON request body that pairs an app codename, a device
 * token and a user token with a list of genre ids, each under the key given by its @SerializedName
 * rather than its Kotlin name. equals and hashCode use the same four fields, so two bodies built
 * from equal arguments compare equal and hash alike.
 */
package com.garlano.mytuner_podcasts_android.api.body

import com.google.gson.annotations.SerializedName

class GenreInterestsBody(
        mAppCodename: String,
        mDeviceToken: String,
        mUserToken: String,
        mGenresIds: List<Long>) {

    @SerializedName("app_codename")
    private val appCodename: String = mAppCodename
    @SerializedName("device_token")
    private val deviceToken: String = mDeviceToken
    @SerializedName("user_token")
    private val userToken: String = mUserToken
    /**
     * List equality is element by element and ordered, so genre ids [1, 2] and [2, 1] make two
     * different bodies.
     */
    @SerializedName("genres")
    private val genres: List<Long> = mGenresIds

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is GenreInterestsBody -> {
                appCodename == other.appCodename &&
                deviceToken == other.deviceToken &&
                userToken == other.userToken &&
                genres == other.genres
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = appCodename.hashCode()
        result = 31 * result + deviceToken.hashCode()
        result = 31 * result + userToken.hashCode()
        result = 31 * result + genres.hashCode()
        return result
    }

    override fun toString(): String {
        return "GenreInterests(mAppCodename=$appCodename, mDeviceToken=$deviceToken, mUserToken=$userToken, mGenresIds=$genres)"
    }
}
