package adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.facebook.drawee.view.SimpleDraweeView
import com.brateno.mywallpaperchanger.R

import java.io.File
import java.util.ArrayList

import multi_image_selector.utilities.DraweeUtils
import multi_image_selector.utilities.FileUtils

/**
 * Adapter showing a thumbnail for each of the given image paths.
 */
class AdapterFirstImages( var c: Context,
                          var arrayListFirstTenImages: ArrayList<String>

) : BaseAdapter() {
    val mInflater: LayoutInflater = LayoutInflater.from(c)

    override fun getCount(): Int {
        return arrayListFirstTenImages.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var row = convertView
        if (row == null) {
            row = View.inflate(c, R.layout.adapter_first_images, null)

            val holder = ViewHolder(row)
            row?.setTag(holder)
        }
        val holder = row!!.tag as ViewHolder

        // A new file exists check runs for each bound row, so a recycled row shows its new
        // position. A missing file shows the bundled default image instead.
        val imageFile = File(arrayListFirstTenImages.get(position))
        if (imageFile.exists()) {
            val newURI = Uri.fromFile(imageFile)
            // The boolean passed to showThumb is true for a real file and false for the
            // default image.
            DraweeUtils.showThumb(newURI, holder.image!!, true)
        } else {
            val newURI = FileUtils.getUriByResId(R.drawable.default_image)
            DraweeUtils.showThumb(newURI, holder.image!!, false)
        }
        return row
    }

    /**
     * Looks up the thumbnail view once per row so getView can reuse it from the row tag.
     */
    class ViewHolder(row: View?) {
        var image: SimpleDraweeView? = null

        init {
            image = row?.findViewById(R.id.img)
        }
    }

}
