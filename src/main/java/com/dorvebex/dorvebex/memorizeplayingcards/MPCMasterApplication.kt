package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Application
import android.content.res.Resources
import androidx.room.Room

/*
 * Using a custom Application class to store the room database instance in a globally available reference to enable
 * room's singleton policy w/o having to pass the db instance around the application. This gives me the
 * global app context & resources as well.
 */
class MPCMasterApplication : Application() {
    companion object {
        lateinit var database: AppDatabase
        lateinit var myAppContext: MPCMasterApplication
        lateinit var myAppResources: Resources
            /**
             * The private set covers only myAppResources; database and myAppContext stay writable
             * from outside this class.
             */
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // Built once per process, before any activity's onCreate runs; reading these lateinit
        // fields earlier throws UninitializedPropertyAccessException.
        database = Room.databaseBuilder(
            this,
            AppDatabase::class.java,
            "memorize_playing_card.db"
        ).build()
        myAppContext = this
        myAppResources = resources
    }
}
