/*
 * Keeps one shared Room database of MusicEntity rows for the whole process, built lazily on first
 * request from the application context. Callers reach the stored data only through getMusicDao on
 * that instance.
 */
package com.dorvarex.girgir.music.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dorvarex.girgir.framework.util.ActivityTracker
import com.dorvarex.girgir.music.database.dao.MusicDao
import com.dorvarex.girgir.music.database.entity.MusicEntity

@Database(entities = [MusicEntity::class], version = 1)
abstract class MusicDatabase : RoomDatabase() {
    abstract fun getMusicDao(): MusicDao

    companion object {
        @Volatile
        private var instance: MusicDatabase? = null

        fun getDatabase(): MusicDatabase {
            // Double-checked locking: the volatile read skips the lock once built, and the second
            // null check inside synchronized stops two racing first callers from each building a
            // database.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase().also { instance = it }
            }
        }

        private fun buildDatabase(): MusicDatabase {
            // Because of fallbackToDestructiveMigration, a version bump with no migration drops
            // and recreates the tables, losing stored rows instead of failing.
            return Room.databaseBuilder(
                ActivityTracker.getApplicationContext(),
                MusicDatabase::class.java, "localMusic.db"
            ).fallbackToDestructiveMigration()
                .build()
        }
    }
}
