package com.garlano.mytuner_podcasts_android

import android.app.Application

class MyTunerPodcastApp : Application() {

    override fun onCreate() {
        super.onCreate()
        sInstance = this
    }

    companion object {
        private lateinit var sInstance: MyTunerPodcastApp

        @JvmStatic
        fun getInstance(): MyTunerPodcastApp = sInstance
    }
}
