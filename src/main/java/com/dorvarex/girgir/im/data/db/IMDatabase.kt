/*
 * Declares the Room database of the five IM entity tables and hands out one shared instance
 * through getInstance. getInstance compares the current uid with the uid the instance was opened
 * for. A change of schema version drops and recreates the tables instead of migrating them.
 */
package com.dorvarex.girgir.im.data.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import auth.IdGenerator
import com.dorvarex.girgir.im.data.db.dao.InvisibleRecordDao
import com.dorvarex.girgir.im.data.db.dao.MsgDao
import com.dorvarex.girgir.im.data.db.dao.OnlineNoticeDao
import com.dorvarex.girgir.im.data.db.dao.SessionDao
import com.dorvarex.girgir.im.data.db.dao.UserDao
import com.dorvarex.girgir.im.data.entity.InvisibleRecord
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgTypeConverts
import com.dorvarex.girgir.im.data.entity.OnlineNotice
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User
import tv.athena.util.AppContextHolder

/**
 * IM 本地库，每个登录用户一个文件（im_<uid>.db）；换号后 getInstance 打开新用户的库
 */
@Database(
    entities = [Msg::class, Session::class, User::class, OnlineNotice::class, InvisibleRecord::class],
    version = 3,
    exportSchema = false
)
@TypeConverters(MsgTypeConverts::class)
abstract class IMDatabase : RoomDatabase() {
    abstract fun msgDao(): MsgDao
    abstract fun sessionDao(): SessionDao
    abstract fun userDao(): UserDao
    abstract fun onlineNoticeDao(): OnlineNoticeDao
    abstract fun invisibleRecordDao(): InvisibleRecordDao

    companion object {
        /**
         * Only instance is volatile; instanceUid is read and written only inside the synchronized
         * block.
         */
        @Volatile
        private var instance: IMDatabase? = null
        private var instanceUid = -1L

        @JvmStatic
        fun getInstance(): IMDatabase {
            // The uid is read before the lock is taken, so each call is compared against the uid
            // value read at this point.
            val uid = IdGenerator.currentUid()
            synchronized(this) {
                val db = instance
                // Example: with an instance opened for uid 42, a call while the uid is still 42
                // returns that instance. After a switch to uid 7, the uid 42 database is closed
                // and im_7.db is built.
                if (db != null && instanceUid == uid) {
                    return db
                }
                // After this close, queries through DAOs obtained from the old instance fail, so
                // callers must get DAOs again through getInstance.
                db?.close()
                return Room.databaseBuilder(AppContextHolder.getAppContext(), IMDatabase::class.java, "im_$uid.db")
                    .fallbackToDestructiveMigration()
                    .build()
                    .also {
                        // Both fields are set together inside the lock, so the cached instance and
                        // its uid always match.
                        instance = it
                        instanceUid = uid
                    }
            }
        }
    }
}
