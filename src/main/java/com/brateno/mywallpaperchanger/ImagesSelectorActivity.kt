/*
 * Lets the user check device images, newest first and at or above a byte-size threshold, up to a
 * limit, and returns the checked file paths. onCreate reads the limit, the minimum size and any
 * preselected paths from the launching intent, loads the paths once from a MediaStore query, then
 * wires the grid and the Done button. ImagesAdapter reads the same images and selectedImages
 * lists, so a tap only changes selectedImages and then asks the grid to rebind. Done returns
 * selectedImages with RESULT_OK, preselected paths first and later taps after them in tap order.
 */
package com.brateno.mywallpaperchanger

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView

import com.facebook.drawee.view.SimpleDraweeView

import customui.CNormalTextButton
import customui.CNormalTextTextView

import java.io.File

import multi_image_selector.SelectorSettings
import multi_image_selector.utilities.DraweeUtils
import multi_image_selector.utilities.StringUtils

/**
 * Shows the device's images in a grid; a tap checks or unchecks one, and Done hands the checked
 * paths back as SELECTOR_RESULTS.
 */
class ImagesSelectorActivity : AppCompatActivity() {

    /**
     * Paths the grid shows; a grid position is an index into this list.
     */
    internal var images = ArrayList<String>()
    /**
     * Checked paths in the order they were added; preselected paths need not be among the shown
     * images.
     */
    internal var selectedImages = ArrayList<String>()
    /**
     * Int.MAX_VALUE when the extra is absent, so any number of images can be checked.
     */
    private var maxImageNumber = Int.MAX_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images_selector)
        maxImageNumber = intent.getIntExtra(SelectorSettings.SELECTOR_MAX_IMAGE_NUMBER, Int.MAX_VALUE)
        // Size in bytes; the default 0 lets every file through, since File.length() is never
        // negative.
        val minImageSize = intent.getIntExtra(SelectorSettings.SELECTOR_MIN_IMAGE_SIZE, 0)
        // An absent extra leaves the list empty.
        intent.getStringArrayListExtra(SelectorSettings.SELECTOR_INITIAL_SELECTED_LIST)?.let { selectedImages.addAll(it) }

        // Only the file path column is read, newest DATE_ADDED first: photos added at 1000, 2000
        // and 3000 show in the order 3000, 2000, 1000.
        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA), null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")
        // A null cursor leaves images empty, and the grid then shows no cells.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val path = cursor.getString(0)
                // A path listed twice is shown once, at the position of its first and newest row.
                if (File(path).length() >= minImageSize && !images.contains(path)) {
                    images.add(path)
                }
            }
            cursor.close()
        }

        val grid = findViewById<GridView>(R.id.gridImages)
        val adapter = ImagesAdapter()
        grid.adapter = adapter
        // Unchecking is unconditional; checking happens only while fewer than maxImageNumber paths
        // are checked. With a limit of 2, [one] preselected and cells three, two, one: tapping two
        // gives [one, two], tapping three is ignored, and tapping one leaves [two].
        grid.setOnItemClickListener { _, _, position, _ ->
            val path = images[position]
            if (selectedImages.contains(path)) {
                selectedImages.remove(path)
            } else if (selectedImages.size < maxImageNumber) {
                selectedImages.add(path)
            }
            // Every visible cell is rebound, because getView recomputes each check mark from
            // selectedImages.
            adapter.notifyDataSetChanged()
        }
        findViewById<CNormalTextButton>(R.id.btnDone).setOnClickListener {
            // The returned list is selectedImages itself, in its current order.
            setResult(RESULT_OK, Intent().putStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS, selectedImages))
            finish()
        }
    }

    internal inner class ImagesAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return images.size
        }

        override fun getItem(position: Int): Any {
            return images[position]
        }

        override fun getItemId(position: Int): Long {
            // The id is the position, because rows have no other identity.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled cell is reused, and every view below is set again on each bind, so
            // nothing from its earlier path is left showing.
            val view = convertView ?: View.inflate(this@ImagesSelectorActivity, R.layout.adapter_photo_directory, null)
            val path = images[position]
            val isChecked = selectedImages.contains(path)
            DraweeUtils.showThumb(Uri.fromFile(File(path)), view.findViewById<SimpleDraweeView>(R.id.ivPhoto), true)
            view.findViewById<CNormalTextTextView>(R.id.tvPhotoDirectoryName).text = StringUtils.getLastPathSegment(path)
            // The mask and the checkbox drawable both follow isChecked, so one bind cannot show
            // them in different states.
            view.findViewById<View>(R.id.image_mask_one).visibility = if (isChecked) View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.checkedImage).setImageResource(
                    if (isChecked) R.drawable.checkbox_check else R.drawable.checkbox_uncheck)
            return view
        }
    }
}
