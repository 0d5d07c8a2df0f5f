/*
 * Exercises the live wallpaper service through Host.Wallpaper under Robolectric. device() seeds
 * three one-colour photos, a 60000 ms interval and index 0 before each test. Tests then pick a
 * mode, call show(), and step time with next(), which advances the main looper by one interval.
 * Drawn colours are checked on the screen bitmap, and progress on the stored CurrentImageIndex,
 * which index() reads.
 */
package com.brateno.mywallpaperchanger

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.ExifInterface
import android.os.Looper
import common.Constant
import common.Global
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

/**
 * NATIVE graphics mode makes bitmaps really decode and draw, and the pixel checks below depend on
 * that.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveWallpaperTest {
    /**
     * Milliseconds. It is stored as INTERVAL_TIME and is also how far next() advances the looper,
     * so each next() call spans exactly one interval.
     */
    private val interval = 60000
    private lateinit var photos: List<String>

    @Before
    fun device() {
        Host.device()
        // Timestamps are 0, 1000 and 2000 ms; only the red photo at position 0 carries a 90-degree
        // EXIF rotation.
        photos = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, c ->
            Host.photo("Holidays", "l$i.jpg", c, i * 1000L, orientation = if (i == 0) ExifInterface.ORIENTATION_ROTATE_90 else 0)
        }
        Global.insertIntoDatabase(Host.app, ArrayList(photos))
        Global.storePreference(Constant.INTERVAL_TIME, interval)
        Global.storePreference(Constant.CurrentImageIndex, 0)
    }

    private fun automatic() = Global.storePreference(Constant.IS_AUTOMATIC_DELAY, true)

    private fun next(wallpaper: Host.Wallpaper): Bitmap {
        // Clearing to transparent first means any colour found afterwards was drawn during this
        // interval; an undrawn screen reads as blank().
        wallpaper.screen.eraseColor(Color.TRANSPARENT)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval.toLong()))
        return wallpaper.screen
    }

    private fun index() = Global.getPreference(Constant.CurrentImageIndex, -1)

    private fun blank(screen: Bitmap) = screen.getPixel(screen.width / 2, screen.height / 2) == Color.TRANSPARENT

    @Test
    fun automaticModeDrawsThePhotosInTurnTurnedAndFitted() {
        automatic()
        val wallpaper = Host.Wallpaper()
        // Trace: show() draws red and leaves index 0. Each tick then draws the photo at the index
        // and stores index + 1, giving red/1, green/2 and blue/3. With 3 equal to the photo count,
        // the next tick wraps to red and stores 1.
        val first = wallpaper.show()
        assertTrue(Host.hasColour(first, Color.RED, 2, 2))
        assertEquals(0, index())
        assertTrue(Host.hasColour(next(wallpaper), Color.RED))
        assertEquals(1, index())
        assertTrue(Host.hasColour(next(wallpaper), Color.GREEN))
        assertTrue(Host.hasColour(next(wallpaper), Color.BLUE))
        assertEquals(3, index())
        assertTrue(Host.hasColour(next(wallpaper), Color.RED))
        assertEquals(1, index())
    }

    @Test
    fun unlockModeDrawsTheNextPhotoAfterAnUnlockOnly() {
        Global.storePreference(Constant.IS_LOCK_SCREEN_DELAY, true)
        Global.storePreference(Constant.Count, 4)
        val wallpaper = Host.Wallpaper()
        // Before any unlock the screen stays blank. One ACTION_USER_PRESENT draws red and stores
        // index 1, and the following show is blank again, so each unlock yields one drawing.
        assertTrue(blank(wallpaper.show()))
        Host.app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        Host.idle()
        assertTrue(Host.hasColour(wallpaper.show(), Color.RED))
        assertEquals(1, index())
        assertTrue(blank(wallpaper.show()))

        Global.storePreference(Constant.IS_LOCK_SCREEN_DELAY, false)
        Host.app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        Host.idle()
        assertTrue(blank(wallpaper.show()))
    }

    @Test
    fun missingPhotosAreDroppedAndWithNoneLeftTheServiceStops() {
        automatic()
        Global.storePreference(Constant.IS_GALLERY_CHOOSE, true)
        Global.insertGalleryImagesToDatabase(Host.app, ArrayList(photos))
        // Red is deleted before the first show, so drawing skips to green and both lists drop red.
        File(photos[0]).delete()
        val wallpaper = Host.Wallpaper()
        assertTrue(Host.hasColour(wallpaper.show(), Color.GREEN))
        assertEquals(photos.drop(1), Global.fetchArrayFromDatabase(Host.app))
        assertEquals(photos.drop(1), Global.fetchGalleryArrayFromDatabase(Host.app))

        // With every file gone and index 1, one tick makes the service stop itself, reset the
        // index to 0 and empty the main list.
        photos.forEach { File(it).delete() }
        Global.storePreference(Constant.CurrentImageIndex, 1)
        next(wallpaper)
        assertTrue(shadowOf(wallpaper.service).isStoppedBySelf)
        assertEquals(0, index())
        assertEquals(emptyList<String>(), Global.fetchArrayFromDatabase(Host.app))
    }

    @Test
    fun aPhotoThatCannotBeDecodedIsPassedOver() {
        automatic()
        // Red's file becomes text that cannot decode. The first show moves the index past it to 1,
        // and the next tick draws green.
        File(photos[0]).writeText("not a photo")
        val wallpaper = Host.Wallpaper()
        wallpaper.show()
        assertEquals(1, index())
        assertTrue(Host.hasColour(next(wallpaper), Color.GREEN))
    }

    @Test
    fun whileTheCurrentPhotoIsKeptNoNewOneIsDrawn() {
        automatic()
        val wallpaper = Host.Wallpaper()
        wallpaper.show()
        next(wallpaper)
        assertEquals(1, index())
        // Once red is drawn and index 1 is stored, keeping the current photo stops the tick from
        // drawing green or advancing. A freshly shown wallpaper also leaves index 1.
        Global.storePreference(Constant.IS_TIME_DELAY_CURRENT_WALLPAPER, true)
        assertFalse(Host.hasColour(next(wallpaper), Color.GREEN))
        assertEquals(1, index())
        Host.Wallpaper().show()
        assertEquals(1, index())
    }
}
