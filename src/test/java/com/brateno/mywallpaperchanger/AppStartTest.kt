/*
 * Launches the app the way the launcher would, by resolving the package's launch intent, and
 * checks that the activity and application classes behind it are the expected ones. It then checks
 * that Fresco is ready, that a Global preference written as 7 reads back as 7, and that the
 * settings screen shows its title and start control.
 */
package com.brateno.mywallpaperchanger

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import common.Global
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app as Android does; `mvn test -Dtest=AppStartTest` is the README's start command. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherComesUpThroughTheApplication() {
        // Grants permissions, sets a wallpaper and installs the fake media store before anything
        // queries them.
        Host.device()
        val intent = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Host.launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)

        assertTrue(activity is MyWallPaperSetActivity)
        assertTrue(Host.app is MyWallpaperChangerApplication)
        assertTrue(Fresco.hasBeenInitialized())
        Global.storePreference("probe", 7)
        assertEquals(7, Global.getPreference("probe", 0))
        assertEquals("Settings", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(activity.findViewById<View>(R.id.startServices).isShown)
    }
}
