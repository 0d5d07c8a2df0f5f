/*
 * Checks Global's interval rules. getInterValTime turns a unit name and a count into milliseconds.
 * isValidate reads four stored preferences; when a needed setting is missing or the interval is 0
 * it shows a refusal toast and starts nothing, and otherwise it shows saveChanges and opens the
 * live wallpaper chooser.
 */
package com.brateno.mywallpaperchanger

import android.app.Activity
import android.app.WallpaperManager
import common.Constant
import common.Global
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GlobalRulesTest {

    /**
     * A plain activity built with this test instance, whose toasts and started activities the
     * helpers below read.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).create().get()

    @Test
    fun intervalTimeByUnit() {
        // 5 seconds is 5000 ms, and each larger unit multiplies up: 5 minutes is 300000 and 2
        // hours is 7200000.
        assertEquals(5000, Global.getInterValTime("sec", "5"))
        assertEquals(300000, Global.getInterValTime("minutes", "5"))
        assertEquals(7200000, Global.getInterValTime("hours", "2"))
        assertEquals(86400000, Global.getInterValTime("days", "1"))
        assertEquals(604800000, Global.getInterValTime("weeks", "1"))
        // A unit name that is not recognised gives 0.
        assertEquals(0, Global.getInterValTime("months", "1"))
    }

    /**
     * Stores all four settings before each check, so nothing carries over from an earlier call.
     */
    private fun validate(lock: Boolean, automatic: Boolean, number: String, interval: Int): Boolean {
        Global.storePreference(Constant.IS_LOCK_SCREEN_DELAY, lock)
        Global.storePreference(Constant.IS_AUTOMATIC_DELAY, automatic)
        Global.storePreference(Constant.DELAY_TIME_NUMBER, number)
        Global.storePreference(Constant.INTERVAL_TIME, interval)
        return Global.isValidate(activity)
    }

    private fun assertRefused(message: String) {
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun assertChooserOpened() {
        assertEquals(Host.app.getString(R.string.saveChanges), ShadowToast.getTextOfLatestToast())
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun validationRefusesEachMissingSettingAndOpensTheChooserOtherwise() {
        // Neither lock screen nor automatic change is chosen.
        assertEquals(false, validate(lock = false, automatic = false, number = "5", interval = 300000))
        assertRefused(Host.app.getString(R.string.setWallpaperTime))
        // Automatic change with an empty count is refused with a literal message instead of a
        // string resource.
        assertEquals(false, validate(lock = false, automatic = true, number = "", interval = 300000))
        assertRefused("Please enter Time")
        // An interval of 0 is refused as too short.
        assertEquals(false, validate(lock = false, automatic = true, number = "0", interval = 0))
        assertRefused(Host.app.getString(R.string.minimunFiveMinuteRequire))

        // One minute, at 60000 ms, is accepted.
        assertEquals(true, validate(lock = false, automatic = true, number = "1", interval = 60000))
        assertChooserOpened()
        // Lock screen change alone needs neither a count nor an interval.
        assertEquals(true, validate(lock = true, automatic = false, number = "", interval = 0))
        assertChooserOpened()
    }
}
