/*
 * Defines the Room database that holds the simple prop list, the prop details and the tab rows,
 * and hands out one shared instance of it through getDatabase.
 */
package com.lorranex.turnover.gift.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.lorranex.turnover.gift.cache.dao.PropDetailDataDao
import com.lorranex.turnover.gift.cache.dao.PropSimpleDataDao
import com.lorranex.turnover.gift.cache.dao.TabInfoDataDao
import entity.PropDetail
import entity.PropSimple
import entity.TabInfoData

@Database(
    entities = [PropSimple::class, PropDetail::class, TabInfoData::class],
    version = 1
)
abstract class GiftDatabase : RoomDatabase() {
    abstract fun getPropDetailDataDao(): PropDetailDataDao
    abstract fun getTabInfoDataDao(): TabInfoDataDao
    abstract fun getPropSimpleDataDao(): PropSimpleDataDao

    companion object {
        /**
         * Written only inside the synchronized getDatabase, so the database is built at most once
         * per process.
         */
        private var instance: GiftDatabase? = null

        @Synchronized
        fun getDatabase(context: Context): GiftDatabase {
            if (instance == null) {
                // The context passed by the first caller is the one used to build the database;
                // later calls reuse the instance and ignore their own context.
                instance = Room.databaseBuilder(
                    context,
                    GiftDatabase::class.java, "prop_db"
                ).build()
            }
            return instance!!
        }
    }
}
