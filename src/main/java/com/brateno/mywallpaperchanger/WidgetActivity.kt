/*
 * Shows one wallpaper preview for the widget flow, or forwards to MyWallPaperSetActivity when a
 * stored flag is set. The image paths come from Global's database and the start position from a
 * stored index. getnextimageindex moves past paths whose files no longer exist and removes them
 * from storage. The preview is decoded, rotated and scaled to the device size through
 * WallpaperImage. Buttons let the user skip (storing widget preferences), set a timed delay that a
 * Handler clears later, and add or remove the current image from favourites.
 */
package com.brateno.mywallpaperchanger

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import common.BitmapRotationDegree
import common.Constant
import common.Global
import common.WallpaperImage
import customui.CNormalTextButton
import customui.CNormalTextEditText
import java.io.File
import java.io.IOException

class WidgetActivity : AppCompatActivity() {

    internal lateinit var arrayList: ArrayList<String>
    internal var index: Int = 0
    internal var bitmapImage: Bitmap? = null
    private var handler: Handler? = null
    private var strCurrentWallpaperTime: String? = null
    internal var arrayListCurrentWallpaperSetTime = arrayOf("hours", "days", "weeks")
    internal var favArrayList: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this flag is true the activity redirects and finishes without setting a layout, so
        // none of the views below exist.
        val isFirst = Global.getPreference("IS_WIDGET_FIRST", false)
        if (isFirst) {
            val intent = Intent(this@WidgetActivity, MyWallPaperSetActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            setContentView(R.layout.acitivty_widget)
            index = Global.getPreference(Constant.CurrentImageIndex, 0)
            arrayList = Global.fetchArrayFromDatabase(applicationContext)!!
            // Only an index past the end is reset; an index equal to size passes and the decrement
            // below turns it into size-1. For example, with size 5 a stored 5 becomes 4, a stored
            // 3 becomes 2, and a stored 0 stays 0.
            if (index > arrayList.size) {
                index = 0
            }
            if (index == 0) {
                index = 0
            } else {
                index--
            }

            // getnextimageindex can shrink arrayList, so the index must be settled here before any
            // arrayList[index] lookup below.
            index = getnextimageindex(index)
            favArrayList = Global.fetchfavImages(applicationContext)
            // The size check keeps arrayList[index] from running on an empty list.
            if (favArrayList != null && arrayList.size > 0) {
                if (favArrayList!!.contains(arrayList[index])) {
                    val imgFav = findViewById<ImageView>(R.id.imagFav)
                    imgFav.setImageResource(R.drawable.ic_like)
                }
            }
            // If decoding fails or the list is empty, the image view is left untouched.
            var bitmap = if (arrayList.size > 0) Global.decodeFile(File(arrayList[index])) else null
            if (bitmap != null) {

                bitmap = BitmapRotationDegree.getRotatedImage(bitmap, arrayList[index])
                val deviceWidthHeight = Global.getDeviceWidthHeight(applicationContext)
                // If getImage throws, bitmapImage stays null and the image view below is given
                // null.
                try {
                    bitmapImage = WallpaperImage.getImage(applicationContext, bitmap, bitmap.width,
                            bitmap.height, deviceWidthHeight[0], deviceWidthHeight[1])
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                val imageView = findViewById<ImageView>(R.id.image)
                imageView.setImageBitmap(bitmapImage)
            }
            val imgSkip = findViewById<ImageView>(R.id.imgSkip)
            imgSkip.setOnClickListener {
                Global.storePreference(Constant.StartWidget, true)
                Global.storePreference(Constant.Count, 2)
                finish()
            }
            val imgTime = findViewById<ImageView>(R.id.imgShare)
            imgTime.setOnClickListener {
                val d = Dialog(this@WidgetActivity)
                d.setContentView(R.layout.dialog_for_currentwallpaper_time)
                val edtTime = d.findViewById<CNormalTextEditText>(R.id.edtTime)
                val spCurrentWallpaperTime = d.findViewById<Spinner>(R.id.spCurrentWallpaperTime)
                val btnSave = d.findViewById<CNormalTextButton>(R.id.btnSave)
                spCurrentWallpaperTime.adapter = ArrayAdapter<String>(this@WidgetActivity, R.layout.spinner_item, R.id.txt, arrayListCurrentWallpaperSetTime)
                // A single Handler is kept across dialogs so that the removeCallbacksAndMessages
                // call on Save cancels a reset that was scheduled earlier.
                handler = handler ?: Handler()
                spCurrentWallpaperTime.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // strCurrentWallpaperTime is set only through this callback, and Save
                        // reads it with !!.
                        strCurrentWallpaperTime = parent.adapter.getItem(position).toString()
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }
                }
                btnSave.setOnClickListener {
                    val edtTimeStr = edtTime.text.toString().trim { it <= ' ' }
                    if (edtTimeStr != "") {
                        // The result is stored and also used as the postDelayed delay, so it is
                        // treated as milliseconds.
                        val currentWallpaperSetForTime = Global.getInterValTime(strCurrentWallpaperTime!!, edtTimeStr)
                        Global.storePreference(
                            Constant.CurrentWallpaperSetForTime,
                            currentWallpaperSetForTime
                        )
                        Global.showToast(this@WidgetActivity, resources.getText(R.string.saveChanges).toString())
                        Global.storePreference("IS_TIME_DELAY_CURRENT_WALLPAPER", true)
                        handler?.removeCallbacksAndMessages(null)
                        // After the delay the flag is switched back to false on this handler's
                        // thread.
                        handler!!.postDelayed({ Global.storePreference("IS_TIME_DELAY_CURRENT_WALLPAPER", false) }, currentWallpaperSetForTime)

                    } else {
                        Global.showToast(this@WidgetActivity, "Please enter time")
                    }
                    // The dialog closes whether or not a time was entered.
                    d.dismiss()
                }
                d.show()
            }

            val imgFav = findViewById<ImageView>(R.id.imagFav)
            imgFav.setOnClickListener(View.OnClickListener {
                // The like state comes from whether this path is in the favourites list.
                if (arrayList.isEmpty()) return@OnClickListener
                // Favourites are read again on each click rather than taken from favArrayList, so
                // the check reflects earlier toggles.
                val islike = Global.fetchfavImages(applicationContext)?.contains(arrayList[index]) == true
                if (islike) {
                    Global.storePreference("ISLIKE", false)
                    Global.deletefavimage(applicationContext, arrayList[index])
                    imgFav.setImageResource(R.drawable.ic_dislike)
                } else {
                    Global.insertFav(applicationContext, arrayList[index])
                    imgFav.setImageResource(R.drawable.ic_like)
                    Global.storePreference("ISLIKE", true)
                }
            })
        }
    }


    /**
     * Returns the first position at or after index whose file exists, removing missing entries
     * along the way. For example, with [a, b(missing), c] and index 1, b is removed, the list
     * becomes [a, c], and the recursion with 1 finds c and returns 1. If the last entry is
     * missing, the index equals size after removal and wraps to 0. If every file is missing, the
     * list empties and 0 is returned.
     */
    fun getnextimageindex(index: Int): Int {
        var nextIndex = index
        if (arrayList.size == 0)
            nextIndex = 0
        else {
            if (nextIndex >= arrayList.size)
                nextIndex = 0

            val f = File(arrayList[nextIndex])
            if (!f.exists()) {
                if (nextIndex >= arrayList.size)
                    nextIndex = 0
                else {
                    //here if ist existence is not right so remove that value from database and get index again
                    arrayList.removeAt(nextIndex)
                    // The pruned list is saved back, and it is also written to the gallery table
                    // when the gallery source is chosen.
                    Global.insertIntoDatabase(applicationContext, arrayList)
                    val isGalChoose = Global.getPreference("isGalleryChoose", false)
                    if (isGalChoose) {
                        Global.insertGalleryImagesToDatabase(applicationContext, arrayList)
                    }
                    // The same index is retried because removal shifted the next element into this
                    // position.
                    nextIndex = getnextimageindex(nextIndex)
                }
            }
        }
        return nextIndex
    }
}
