package com.garlano.mytuner_podcasts_android.data.local.room.hometab

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.HomeTab

@Dao
interface HomeTabDao {

    /**
     * Clears every tab; the join tables are cleared by their own DAOs.
     */
    @Query("DELETE FROM HomeTab")
    fun clear()

    /**
     * A tab whose key already exists replaces the stored one.
     */
    @Insert
    fun insert(tab: HomeTab)

    @Query("SELECT * from HomeTab")
    fun getAll(): List<HomeTab>

}
