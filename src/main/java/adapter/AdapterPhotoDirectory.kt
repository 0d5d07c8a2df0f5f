/*
 * Shows photo folders from filterList as RecyclerView rows, each with the folder name, a thumbnail
 * of its first image and a check mark. The selection starts from the ids returned by
 * Global.fetchSelectedIDsFromDatabase, which are positions in filterList. Each checked folder's
 * image paths are queried from MediaStore by bucket display name and kept as one list in
 * finalArray. A tap on a row toggles its position and its path list, then rebinds the row.
 * getCheckedItems joins finalArray into one flat list of paths.
 */
package adapter

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.facebook.drawee.view.SimpleDraweeView
import com.brateno.mywallpaperchanger.R

import common.Global

import customui.CNormalTextTextView

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import model.SelectedImagesModel

import multi_image_selector.utilities.DraweeUtils

/**
 * Adapter listing photo folders, each of which can be checked or unchecked.
 */
class AdapterPhotoDirectory(internal var context: Context,
                            internal var filterList: ArrayList<SelectedImagesModel>) : RecyclerView.Adapter<AdapterPhotoDirectory.ViewHolder>() {

    /**
     * Reassigned to a new list on each getImagesByBucket call, and that new list is what the call
     * returns.
     */
    internal lateinit var arrayList: ArrayList<String>
    /**
     * Position inside arrayListselectedIds of the id removed on the last uncheck; it is kept
     * between clicks.
     */
    internal var index:Int =0
    private val mData: HashMap<String, String> = HashMap()
    private val mKeys: Array<String>
    internal var images = ArrayList<String>()
    /**
     * Positions in filterList of checked folders; only this class can replace the list.
     */
    var arrayListselectedIds=java.util.ArrayList<Int>()
        internal set
    /**
     * One path list per checked folder, in the order the folders were added.
     */
    internal var finalArray:java.util.ArrayList<java.util.ArrayList<String>> = ArrayList<java.util.ArrayList<String>>()
    internal var mSparseBooleanArray: SparseBooleanArray = SparseBooleanArray()


    init {
        // The !! throws if the fetch returns null.
        arrayListselectedIds= Global.fetchSelectedIDsFromDatabase(context)!!
        // Their images are stored at once, so a selected folder counts even if its row is never
        // bound.
        arrayListselectedIds.forEach { filterList.getOrNull(it)?.let { obj -> finalArray.add(getImagesByBucket(obj.bucketName)) } }
        mKeys = mData.keys.toTypedArray()
    }

    ///collects the image paths of all checked folders
    fun getCheckedItems(): ArrayList<String> {
        val temp = ArrayList<String>()
        // With no selected ids the result is empty, whatever finalArray holds. Otherwise the lists
        // are joined in order, so [[a,b],[c]] gives [a,b,c].
        if (arrayListselectedIds.size != 0){
            for (i in 0 .. finalArray.size -1){
                val ll = finalArray[i]
                for (j in 0 .. ll.size -1 ){
                    temp.add(ll[j])
                }
            }
        }
        return temp
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        internal var tvPhotoDirectoryName: CNormalTextTextView = mView.findViewById(R.id.tvPhotoDirectoryName)
        internal var checkedImage: ImageView = mView.findViewById(R.id.checkedImage)
        internal var ivPhoto: SimpleDraweeView = mView.findViewById(R.id.ivPhoto)
        val mMask: View = mView.findViewById<View>(R.id.image_mask_one)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterPhotoDirectory.ViewHolder {
        // Passing false lets the row take layout params from the parent without being attached;
        // RecyclerView attaches it itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_photo_directory, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: AdapterPhotoDirectory.ViewHolder, position: Int) {

        val obj = filterList[position]

        if (obj.bucketName != null || obj.bucketName != "") {
            holder.tvPhotoDirectoryName.text = obj.bucketName
        }

        // A missing first image falls back to the default_image drawable, addressed by an
        // android.resource URI.
        val imageFile = File(obj.firstImagepath)
        if (imageFile.exists()) {
            val newURI = Uri.fromFile(imageFile)
            DraweeUtils.showThumb(newURI, holder.ivPhoto, true)
        } else {
            val newURI = Uri.parse("android.resource://" + context.packageName + "/drawable/default_image")
            DraweeUtils.showThumb(newURI, holder.ivPhoto, false)
        }


        // The tag lets the click listener read which position was tapped.
        holder.mView.tag = position

        holder.checkedImage.visibility = View.VISIBLE
        if (arrayListselectedIds.contains(position)) {
            obj.isChecked = true

            images = getImagesByBucket(obj.bucketName)
            // ArrayList.contains compares lists element by element, so rebinding a folder whose
            // paths are unchanged adds no second copy.
            if (!finalArray.contains(images)){
                finalArray.add(images)
            }

        }
        // The mask and the checkbox drawable follow isChecked in both branches, so a recycled row
        // never keeps the state of the folder it showed before.
        if (obj.isChecked) {
            holder.mMask.visibility = View.VISIBLE
             holder.checkedImage.setImageResource(R.drawable.checkbox_check)
        }else {
            holder.mMask.visibility = View.GONE
             holder.checkedImage.setImageResource(R.drawable.checkbox_uncheck)
        }


        // A new listener is set on each bind, replacing the one from the row's previous position.
        holder.mView.setOnClickListener(View.OnClickListener { v ->
            val selected = v.tag as Int
            val obj1 = filterList[selected]
            if (!obj.isChecked) {

                // Checking queries the folder's paths again, stores them once, records the
                // position and rebinds only this row.
                images = getImagesByBucket(obj1.bucketName)
                if (!finalArray.contains(images)){
                    finalArray.add(images)
                }


                if (!arrayListselectedIds.contains(selected)) {
                    arrayListselectedIds.add(selected)
                }

                obj.isChecked = true
                notifyItemChanged(position)
                Log.d("######", "" + arrayListselectedIds)
            } else {

                // The paths are queried again and the stored list with equal contents is removed.
                images = getImagesByBucket(obj.bucketName)
                if (finalArray.contains(images)){
                    finalArray.remove(images)
                }

                if (arrayListselectedIds.contains(selected)){
                    index = arrayListselectedIds.indexOf(selected)
                }

                arrayListselectedIds.removeAt(index)
                obj.isChecked = false
                notifyItemChanged(position)
            }
        })
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * getting all images from perticular folder
     *
     * @param  bucketPath display name of the folder
     * @return ArrayList<String> arrayList
     */
     fun getImagesByBucket(bucketPath: String): ArrayList<String> {
        // Queries external images whose bucket display name equals bucketPath, newest DATE_ADDED
        // first. Only paths whose files exist are kept, each once. A null cursor gives an empty
        // list.
        arrayList= ArrayList()
        val columns = arrayOf(MediaStore.Images.Media.DATA)     //  columns to get
        val selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?"

        val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC" //sort by date

        val cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, arrayOf(bucketPath), sortOrder)

        if (cursor != null) {
            while (cursor.moveToNext()) {
                val imagePath = cursor.getString(cursor.getColumnIndex(columns[0]))
                val imageFile = File(imagePath)
                if (imageFile.exists()) {
                    if (!arrayList.contains(imagePath)) {
                        arrayList.add(imagePath)
                    }
                }

            }
            // The cursor is closed only after every row has been read.
            cursor.close()
        }
        return arrayList
    }

}
