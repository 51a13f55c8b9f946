/*
 * Every field has a default, so a no-argument instance holds 0, false, false.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.model.pojos

data class RefreshFavoritePOJO(
    var podcast_id: Long = 0, var wasAddedOrRemovedWithSuccess: Boolean = false,
    var isSubscribed: Boolean = false
)
