/*
 * Fits a bitmap to an exact deviceWidth by deviceHeight wallpaper. Depending on orientation and
 * size, it either scales the image to fill one screen dimension and crops the overflow, or scales
 * it and centres it on a blank screen-sized canvas through BitmapHelper.overlayIntoCentre. Both
 * candidate sizes are computed up front, and each branch only picks one and decides whether the
 * crop is centred or anchored at the left or top edge.
 */
package common

import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.WindowManager

import java.io.IOException

object WallpaperImage {
    @Throws(IOException::class)
    fun getImage(context: Context, image: Bitmap, imageWidth: Int, imageHeight: Int, deviceWidth: Int, deviceHeight: Int): Bitmap? {
        val wm = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        // The ratios come from imageWidth and imageHeight rather than from image itself, so these
        // must match the bitmap's real proportions or the output is stretched; a zero gives an
        // infinite ratio.
        val heightRatio =( deviceHeight.toFloat()) / imageHeight
        val widthRatio =  ( deviceWidth.toFloat() ) / imageWidth
        // FinalWidth is the width after scaling to the full device height, and FinalHeight the
        // height after scaling to the full device width; a 1000x2000 image on a 1080x1920 screen
        // gives 960 and 2160.
        var FinalWidth: Float = heightRatio * imageWidth
        var FinalHeight: Float = widthRatio * imageHeight
        var finalImage: Bitmap?

        if (imageWidth < imageHeight) {

            // Portrait branch: the image is scaled to the full device height, or to the full
            // device width where that height would leave it narrower than the device.
            if (imageHeight > deviceHeight) {

                if (FinalHeight > deviceHeight) {

                    if (deviceWidth > FinalWidth) {
                        finalImage = Bitmap.createScaledBitmap(image, deviceWidth, FinalHeight.toInt(), false)
                        // Crops the vertical centre: with those numbers the 1080x2160 bitmap is
                        // cut from y = 1080 - 960 = 120, leaving exactly 1080x1920.
                        finalImage = Bitmap.createBitmap(finalImage, 0, FinalHeight.toInt() / 2 - deviceHeight / 2, deviceWidth, deviceHeight);
                    } else {
                        finalImage = Bitmap.createScaledBitmap(image, FinalWidth.toInt(), deviceHeight, false)
                        finalImage = Bitmap.createBitmap(finalImage, FinalWidth.toInt() / 2 - deviceWidth / 2, 0, deviceWidth, deviceHeight);
                    }
                } else {
                    finalImage = Bitmap.createScaledBitmap(image, FinalWidth.toInt(), deviceHeight, false)
                    val Black = Bitmap.createBitmap(deviceWidth, deviceHeight, Bitmap.Config.ARGB_8888)
                    // FinalWidth is at least deviceWidth here, so the negative offset in
                    // overlayIntoCentre trims both sides equally; a 1000x2000 image on a 400x1600
                    // screen becomes 800x1600 drawn from x = -200.
                    finalImage = BitmapHelper.overlayIntoCentre(context, Black, finalImage, deviceWidth, deviceHeight);
                }

            } else {
                if (FinalWidth > deviceWidth) {
                    finalImage = Bitmap.createScaledBitmap(image, FinalWidth.toInt(), deviceHeight, false)
                    finalImage = Bitmap.createBitmap(finalImage, 0, 0, deviceWidth, deviceHeight);
                } else {
                    finalImage = Bitmap.createScaledBitmap(image, FinalWidth.toInt(), deviceHeight, false)
                    val Black = Bitmap.createBitmap(deviceWidth, deviceHeight, Bitmap.Config.ARGB_8888)
                    // The image is at most deviceWidth wide here, so it sits centred with empty
                    // bands at the sides; a 500x1000 image on 1080x1920 becomes 960x1920 drawn at
                    // x = 60.
                    finalImage = BitmapHelper.overlayIntoCentre(context, Black, finalImage, deviceWidth, deviceHeight);
                }
            }

        } else {
            // Landscape and square images are scaled to the full device width instead, then
            // cropped or padded vertically.
            if (imageWidth < deviceWidth) {
                if (FinalHeight > deviceHeight) {
                    if (deviceHeight > FinalHeight) {
                        finalImage = Bitmap.createScaledBitmap(image, deviceWidth, deviceHeight, false)
                        finalImage = Bitmap.createBitmap(finalImage, 0, 0, deviceWidth, deviceHeight);
                    } else {
                        finalImage = Bitmap.createScaledBitmap(image, deviceWidth, FinalHeight.toInt(), false)
                        finalImage = Bitmap.createBitmap(finalImage, 0, FinalHeight.toInt() / 2 - deviceHeight / 2, deviceWidth, deviceHeight);
                    }
                } else {
                    finalImage = Bitmap.createScaledBitmap(image, deviceWidth, FinalHeight.toInt(), false)
                    val Black = Bitmap.createBitmap(deviceWidth, deviceHeight, Bitmap.Config.ARGB_8888)
                    // An 800x600 image on a 1080x1920 screen becomes 1080x810, centred at y = 555
                    // with bands above and below.
                    finalImage = BitmapHelper.overlayIntoCentre(context, Black, finalImage, deviceWidth, deviceHeight);
                }
            } else {
                if (FinalHeight > deviceHeight) {
                    finalImage = Bitmap.createScaledBitmap(image, deviceWidth, FinalHeight.toInt(), false)
                    finalImage = Bitmap.createBitmap(finalImage, 0, 0, deviceWidth, deviceHeight);
                } else {
                    finalImage = Bitmap.createScaledBitmap(image, deviceWidth, FinalHeight.toInt(), false)
                    val Black = Bitmap.createBitmap(deviceWidth, deviceHeight, Bitmap.Config.ARGB_8888)
                    finalImage = BitmapHelper.overlayIntoCentre(context, Black, finalImage, deviceWidth, deviceHeight);
                }
            }

        }

        return finalImage
    }
}
