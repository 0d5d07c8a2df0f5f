/*
 * Checks bitmap geometry with native graphics so that real pixels can be read back.
 * WallpaperImage.getImage must return exactly the device size, cropping larger images and centring
 * smaller ones on black; overlayIntoCentre must centre one bitmap on another; and getRotatedImage
 * must follow the EXIF tag that Host.photo writes.
 */
package com.brateno.mywallpaperchanger

import android.graphics.Bitmap
import android.graphics.Color
import android.media.ExifInterface
import common.BitmapHelper
import common.BitmapRotationDegree
import common.WallpaperImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapRulesTest {

    private fun filled(width: Int, height: Int, color: Int = Color.RED) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Fails unless the result has exactly the device width and height.
     */
    private fun fit(width: Int, height: Int, deviceWidth: Int, deviceHeight: Int): Bitmap {
        val image = WallpaperImage.getImage(Host.app, filled(width, height), width, height, deviceWidth, deviceHeight)!!
        assertEquals(listOf(deviceWidth, deviceHeight), listOf(image.width, image.height))
        return image
    }

    /**
     * Compares only the RGB bits, so a pixel counts as black whatever its alpha.
     */
    private fun black(image: Bitmap, x: Int, y: Int) = image.getPixel(x, y) and 0xFFFFFF == 0

    @Test
    fun wallpaperImageFillsTheScreenCroppingLargerAndCentringSmallerOnBlack() {
        // A non-black corner means the image reaches the screen's edge, for a portrait and for a
        // landscape screen alike.
        assertFalse(black(fit(1000, 1200, 320, 470), 0, 0))
        assertFalse(black(fit(1000, 900, 470, 320), 0, 0))
        // A 20x40 image on a 320x470 screen leaves black at both side edges at mid height and red
        // in the centre.
        val portrait = fit(20, 40, 320, 470)
        assertTrue(black(portrait, 0, 235) && black(portrait, 319, 235))
        assertTrue(Host.hasColour(portrait, Color.RED))
        // A 1000x600 image on a 320x470 screen leaves the top and bottom middle black, with red in
        // between.
        val landscape = fit(1000, 600, 320, 470)
        assertTrue(black(landscape, 160, 0) && black(landscape, 160, 469))
        assertTrue(Host.hasColour(landscape, Color.RED))
        // A 50x200 image with its top 50 rows blue, on a 100x160 screen, must still be red at (50,
        // 5), so the blue top is cropped away rather than shown.
        val tall = filled(50, 200).apply { for (y in 0 until 50) for (x in 0 until 50) setPixel(x, y, Color.BLUE) }
        assertTrue(Host.hasColour(WallpaperImage.getImage(Host.app, tall, 50, 200, 100, 160)!!, Color.RED, 50, 5))
    }

    @Test
    fun overlayIntoCentreCentres() {
        // A 4x2 red bitmap on a 10x10 black one starts at ((10-4)/2, (10-2)/2) = (3, 4), so red
        // fills x 3 to 6 and y 4 to 5, and the pixels just outside it are black.
        val image = BitmapHelper.overlayIntoCentre(Host.app, filled(10, 10, Color.BLACK), filled(4, 2), 10, 10)
        assertTrue(Host.hasColour(image, Color.RED, 3, 4) && Host.hasColour(image, Color.RED, 6, 5))
        assertTrue(black(image, 2, 4) && black(image, 7, 5) && black(image, 3, 3) && black(image, 6, 6))
    }

    @Test
    fun rotationFollowsTheExifOrientation() {
        // Host.photo needs the media provider that device() installs.
        Host.device()
        val corner = filled(4, 2, Color.BLUE).apply { setPixel(0, 0, Color.RED) }
        // Red in the top-left of a 4x2 bitmap turned by 90 degrees lands at (1, 0), the top-right
        // of a 2x4 result, which makes the turn clockwise.
        val turned = BitmapRotationDegree.getRotatedImage(corner, Host.photo("A", "r6.jpg", Color.RED, 1, orientation = ExifInterface.ORIENTATION_ROTATE_90))
        assertEquals(listOf(2, 4), listOf(turned.width, turned.height))
        assertTrue(Host.hasColour(turned, Color.RED, 1, 0))
        // A half turn moves the red pixel to (3, 1), the bottom-right corner.
        val upsideDown = BitmapRotationDegree.getRotatedImage(corner, Host.photo("A", "r3.jpg", Color.RED, 2, orientation = ExifInterface.ORIENTATION_ROTATE_180))
        assertTrue(Host.hasColour(upsideDown, Color.RED, 3, 1))
        // No orientation is written here, so the same instance must come back.
        assertTrue(BitmapRotationDegree.getRotatedImage(corner, Host.photo("A", "r0.jpg", Color.RED, 3)) === corner)
    }
}
