/*
 * At process start, initializes Fresco, installs MultiDex and stores one AppPreferences instance
 * in a companion field that any code can read.
 */
package com.brateno.mywallpaperchanger

import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.facebook.drawee.backends.pipeline.Fresco

import net.grandcentrix.tray.AppPreferences

class MyWallpaperChangerApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
        MultiDex.install(this)
        appPreferences = AppPreferences(applicationContext)
    }

    companion object {

        /**
         * Reading this before onCreate has run throws, because it is lateinit.
         */
        lateinit var appPreferences: AppPreferences
    }
}
