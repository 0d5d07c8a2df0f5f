/*
 * Binds a list of image file paths to grid cells, inflating a fresh cell layout and a ViewHolder
 * on every getView call. A path whose file exists is shown as a thumbnail from its file URI; a
 * missing file shows the default_image drawable instead. With hasAddButton on, cell 0 shows the
 * add icon, and tapping it opens the hosting activity's image selection. The remove control edits
 * the shared arrayList and then refreshes the grid.
 */
package adapter

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.facebook.drawee.view.SimpleDraweeView
import com.brateno.mywallpaperchanger.MyWallpaperChooseActivity
import com.brateno.mywallpaperchanger.R

import customui.CNormalTextTextView

import java.io.File

import multi_image_selector.utilities.DraweeUtils
import multi_image_selector.utilities.FileUtils

/**
 * Shows image paths as grid cells. When hasAddButton is set, cell 0 is the add-photo button, so
 * arrayList[0] is never drawn as an image and the list must hold an entry there.
 */
class AdapterPhotoGallery(internal var c: Context, internal var arrayList: ArrayList<String>, internal var hasAddButton: Boolean) : BaseAdapter() {

    override fun getCount(): Int {
        Log.d("Array", arrayList.toString())
        return arrayList.size
    }

    /**
     * Returns the position itself, not the path stored there.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // convertView is not reused, so each call builds a new view and holder.
        val view = View.inflate(c, R.layout.adapter_photo_gallery, null)
        val viewHolder = ViewHolder(view)
        view?.tag = viewHolder
        if (hasAddButton) {
            // The first cell acts as the "add photo" button
            if (position == 0) {

                viewHolder.tvAddPhoto!!.visibility = View.VISIBLE
                viewHolder.removeImage!!.visibility = View.GONE
                viewHolder.image!!.setImageResource(R.drawable.ic_addd)


                // The context must be a MyWallpaperChooseActivity, or this cast throws on tap.
                viewHolder.image!!.setOnClickListener { (c as MyWallpaperChooseActivity).startImageSelection() }


            } else {

                val imgFile = File(arrayList[position])
                if (imgFile.exists()) {
                    val newURI = Uri.fromFile(imgFile)
                    DraweeUtils.showThumb(newURI, viewHolder.image!!, true)
                } else {
                    val newURI = FileUtils.getUriByResId(R.drawable.default_image)
                    DraweeUtils.showThumb(newURI, viewHolder.image!!, false)
                }

            }
        } else {

            // Without the add button, no cell shows a remove control.
            viewHolder.removeImage!!.visibility = View.GONE

            val imgFile = File(arrayList[position])
            if (imgFile.exists()) {
                val newURI = Uri.fromFile(imgFile)
                DraweeUtils.showThumb(newURI, viewHolder.image!!, true)

            } else {
                val newURI = FileUtils.getUriByResId(R.drawable.default_image)
                DraweeUtils.showThumb(newURI, viewHolder.image!!, false)
            }
        }

        viewHolder.removeImage!!.setOnClickListener {
            // remove(value) deletes the first equal path, not this index: in ["x", "a", "b", "a"],
            // tapping position 3 removes index 1.
            arrayList.remove(arrayList[position])
            notifyDataSetChanged()
        }
        return view
    }

    /**
     * Lookups go through row?, so a null row leaves every field null, and the !! calls in getView
     * then throw.
     */
    internal class ViewHolder(row: View?) {
        var image: SimpleDraweeView? = null
        var removeImage: SimpleDraweeView? = null
        var tvAddPhoto: CNormalTextTextView? = null

        init {
            this.image = row?.findViewById(R.id.ivPhoto)
            this.removeImage = row?.findViewById(R.id.removeImage)
            this.tvAddPhoto = row?.findViewById(R.id.tvAddPhoto)
        }
    }
}
