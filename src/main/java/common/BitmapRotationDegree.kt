/*
 * Reads the EXIF orientation tag of the file at path and turns the given bitmap clockwise by 90,
 * 180 or 270 degrees to match. Any other tag value, including a missing tag, returns the very same
 * bitmap object.
 */
package common

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

/**
 * Turns a decoded photo upright by the EXIF orientation of its file.
 */
object BitmapRotationDegree {

    fun getRotatedImage(bitmap: Bitmap, path: String): Bitmap {
        val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // A 4x2 bitmap turned by 90 degrees comes back 2x4, because createBitmap applies the
        // matrix to the whole source.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
