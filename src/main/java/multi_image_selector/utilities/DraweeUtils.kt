/*
 * Builds a Fresco thumbnail request for an image. showThumb first reads the image's pixel size
 * through getHeightWidthOfImage, then works out resize targets that keep one side at 200, and
 * finally puts a new controller on the given SimpleDraweeView. Each call overwrites the object's
 * shared dimension fields, so they hold only the values from the latest call.
 */
package multi_image_selector.utilities

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.io.File

/**
 * Displays images as small thumbnails using Fresco.
 */
object DraweeUtils {

    private val TAG = "DraweeUtils"
    internal var heightWidth = IntArray(2)
    internal var imageHeight = 0
    internal var imageWidth = 0
    internal var heightRation = 0
    internal var widthRation = 0
    internal var finalHeight = 0
    internal var finalWidth = 0

    fun showThumb(uri: Uri, draweeView: SimpleDraweeView, isFile: Boolean) {

        // The array holds height at index 0 and width at index 1, in the same order that
        // getHeightWidthOfImage returns them.
        heightWidth = getHeightWidthOfImage(uri)
        imageHeight = heightWidth[0]
        imageWidth = heightWidth[1]


        // These are float divisions, so a zero dimension gives Infinity instead of throwing.
        val heightRatio = 200f / imageHeight
        val widthRatio = 200f / imageWidth

        // scale the other side so the image keeps its aspect ratio at 200px
        val FinalWidth = heightRatio * imageWidth
        // Example: height 3000 and width 1500 give widthRatio 0.1333 and FinalHeight 400.
        val FinalHeight = widthRatio * imageHeight

        Log.d("##ImageWidth", "" + imageWidth)
        Log.d("##ImageHeight", "" + imageHeight)

        Log.d("##heightRatio", "" + heightRatio)
        Log.d("##widthRatio", "" + widthRatio)

        Log.d("##FinalWidth", "" + FinalWidth)
        Log.d("##FinalHeight", "" + FinalHeight)

        val request: ImageRequest

        // Square images take the landscape branch, so a file source gets ResizeOptions(200, 200).
        if (imageHeight > imageWidth) {
            // height > width -> Portrait (Vertical image)
            if (isFile) {
                // Portrait files keep the width at 200 and scale the height, so the 3000x1500
                // example becomes ResizeOptions(200, 400).
                request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .setResizeOptions(ResizeOptions(200, FinalHeight.toInt()))
                    .build()
            } else {
                request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .setResizeOptions(ResizeOptions(200, 200))
                    .build()
            }

        } else {
            // height <= width -> Landscape (Horizontal image)
            if (isFile) {
                // Example: height 3000 and width 4000 give heightRatio 0.0667 and FinalWidth
                // 266.67, which toInt truncates to ResizeOptions(266, 200).
                request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .setResizeOptions(ResizeOptions(FinalWidth.toInt(), 200))
                    .build()
            } else {
                request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .setResizeOptions(ResizeOptions(200, 200))
                    .build()
            }
        }

        // Passing the view's current controller lets Fresco reuse it when the view is rebound to a
        // new request.
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(draweeView.controller)
            .setControllerListener(
                BaseControllerListener<ImageInfo>())
            .build()

        draweeView.controller = controller
    }

    /**
     * To get height and width value of the image
     * @param uri - image's uri
     * @return Height and Width value
     */
    fun getHeightWidthOfImage(uri: Uri): IntArray {
        val options = BitmapFactory.Options()
        // Bounds-only decoding fills outHeight and outWidth without allocating pixel memory, and
        // the value returned by decodeFile is ignored.
        options.inJustDecodeBounds = true
        // The size is always read from the file-system path of the URI, whatever value the caller
        // passed for isFile.
        BitmapFactory.decodeFile(File(uri.path).getAbsolutePath(), options)
        val imageHeight = options.outHeight
        val imageWidth = options.outWidth
        return intArrayOf(imageHeight, imageWidth)
    }
}
