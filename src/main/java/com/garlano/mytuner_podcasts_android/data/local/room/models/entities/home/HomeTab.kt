/*
 * One home tab row keyed by its string, so no two stored tabs share a key; its type is the
 * HomeTabType enum.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.garlano.mytuner_podcasts_android.data.local.room.models.type_converts.HomeTabTypeConverter.HomeTabType

@Entity
data class HomeTab (
    @PrimaryKey
    var key: String,
    var name: String,
    var type: HomeTabType)
