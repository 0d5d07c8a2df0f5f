package common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/**
 * Bitmap utilities for composing a centred image on a canvas and producing a blurred copy through
 * RenderScript.
 */
object BitmapHelper {

    private val BITMAP_SCALE = 0.1f


    fun overlayIntoCentre(context: Context, bmp1: Bitmap, bmp2: Bitmap, deviceWidth: Int, deviceHeight: Int): Bitmap {


        // The output takes bmp2's config, so bmp1 is converted on draw. If bmp2 is larger than the
        // device size, the negative offsets crop it evenly on both sides.
        val bmOverlay = Bitmap.createBitmap(deviceWidth, deviceHeight, bmp2.config)
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(bmp1, Matrix(), null)
        // Integer division centres bmp2; an odd leftover pixel goes to the right or bottom edge.
        canvas.drawBitmap(bmp2, ((deviceWidth - bmp2.width) / 2).toFloat(),
                ((deviceHeight - bmp2.height) / 2).toFloat(), null)

        return bmOverlay
    }

    fun createNewBitmap(context: Context, bitmap: Bitmap, width: Int, height: Int): Bitmap {

        //Create an empty bitmap of the requested width and height
        val outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        //Next, let's use the RenderScript framework that is available to Android to alter this image
        val rs = RenderScript.create(context)

        //Instantiate a script from the ScriptIntrinsicBlur framework
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

        //This needs an Input and an Output Allocation as a part of the arguments
        val tmpIn = Allocation.createFromBitmap(rs, bitmap)
        // The output allocation wraps outBitmap, so the width and height passed in should match
        // the input bitmap's size for the blur to fill it.
        val tmpOut = Allocation.createFromBitmap(rs, outBitmap)

        theIntrinsic.setInput(tmpIn)

        //Blur radius of 25
        theIntrinsic.setRadius(25f)

        theIntrinsic.forEach(tmpOut)

        //This will copy the blurred image into the outBitmap
        tmpOut.copyTo(outBitmap)

        // Destroying the context releases its native resources; the allocations and script must
        // not be used after this.
        rs.destroy()

        return outBitmap

    }


}
