/*
 * Lets the user choose where wallpaper images come from, using three toggles that switch each
 * other off: device folders, a hand-picked gallery list, or favourites. onCreate loads the saved
 * gallery list, attaches the toggle listeners, builds the toolbar and a two-column folder grid
 * from MediaStore, then restores each toggle from preferences. Gallery picks come back from
 * ImagesSelectorActivity through onActivityResult and are merged into previousArrayList. The start
 * button runs UpdateServiceTask, which saves the set of the visible panel to the database through
 * Global and then validates. Done stops MyWallpaperService, runs SetWallpaperTask and relaunches
 * this activity.
 */
package com.brateno.mywallpaperchanger

import adapter.AdapterPhotoDirectory
import adapter.AdapterPhotoGallery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import common.Constant
import common.Global

import customui.CNormalTextButton
import customui.CNormalTextTextView

import kotlinx.android.synthetic.main.activity_photo_choose.*

import model.SelectedImagesModel

import multi_image_selector.SelectorSettings

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller

class MyWallpaperChooseActivity : AppCompatActivity() {
    internal lateinit var adapterPhotoDirectory: AdapterPhotoDirectory
    /**
     * Paths passed in the launching intent under Constant.Array; onPostExecute uses them only when
     * the IS_ADDED preference is false.
     */
    internal var cameraImages: ArrayList<String>? = null
    internal var isArrayNotEmpty: Boolean = false
    internal lateinit var arrayListDirectory: ArrayList<SelectedImagesModel>
    internal lateinit var adapterPhotoGallery: AdapterPhotoGallery
    var view: Any? = null
    /**
     * Maps each MediaStore bucket (folder) name to one image path in that folder; it feeds the
     * directory grid.
     */
    internal var mapListImages: HashMap<String, String> = HashMap()
    internal var mArrayList: ArrayList<String>? = java.util.ArrayList()
    /**
     * Gallery selection shown in gridPhotoGallery. While it is displayed it holds an empty string
     * at index 0, which UpdateServiceTask removes before saving and puts back afterwards.
     */
    internal var previousArrayList: java.util.ArrayList<String> = java.util.ArrayList()
    internal var objSelectedImageModels: ArrayList<SelectedImagesModel> = ArrayList()
    /**
     * Holds only the newest selector result, because onActivityResult clears it before adding.
     */
    internal var imagesArrayList: java.util.ArrayList<java.util.ArrayList<String>> = java.util.ArrayList()
    private val mColumnCount = 2
    internal var favImages: java.util.ArrayList<String>? = java.util.ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_choose)
        cameraImages = intent.getStringArrayListExtra(Constant.Array)

        // The saved gallery list must be loaded before setValues, because the gallery toggle
        // listener reads previousArrayList.
        DisplayPreviousSelectedGalleryImagesArray()
        setValues()
        setToolBar()
        DisplayDirectory()

        // Favourites are fetched before the toggles are restored below, since the favourites
        // listener dereferences favImages with !!.
        favImages = Global.fetchfavImages(applicationContext)

        favImages?.let {
            if (it.size > 0) {
                llFavList.visibility = LinearLayout.VISIBLE
            } else {
                llFavList.visibility = LinearLayout.GONE

            }
        }

        // The listeners from setValues are already attached, so checking a restored toggle runs
        // its listener, which unchecks the other toggles and shows its panel. A toggle that is
        // already unchecked stays unchanged, so no listener fires for it.
        val isgalleryChoose = Global.getPreference("isGalleryChoose", false)
        if (isgalleryChoose) {
            toogleFromGallery.isChecked = true
        } else {
            toogleFromGallery.isChecked = false
        }


        val isDirectoryChoose: Boolean = Global.getPreference("isDirectoryChoose", false)
        if (isDirectoryChoose) {
            toogleDirectChoose.isChecked = true
        } else {
            toogleDirectChoose.isChecked = false

        }
        val isFavouritePic: Boolean = Global.getPreference("IS_FAVOURITEPIC", false)
        if (isFavouritePic) {
            tooglleFromfav.isChecked = true
        } else {
            tooglleFromfav.isChecked = false
        }

        txtstartServices.setOnClickListener { v -> setStartServicesFromChoosePhoto(v) }


    }

    fun DisplayPreviousSelectedGalleryImagesArray() {

        // Throws if Global returns null. An empty list leaves the gallery grid without an adapter
        // until the gallery toggle or a selector result sets one.
        previousArrayList = Global.fetchGalleryArrayFromDatabase(this)!!

        if (previousArrayList.size != 0) {
            // Adds the empty marker only when it is not already there, so ["a","b"] becomes
            // ["","a","b"] while ["","a"] stays as it is.
            if (previousArrayList[0].isNotEmpty()) {
                previousArrayList.add(0, "")
            }

            adapterPhotoGallery = AdapterPhotoGallery(this, previousArrayList, true)
            gridPhotoGallery.adapter = adapterPhotoGallery
        }
    }

    fun DisplayDirectory() {

        mapListImages = getAllShownImagesPath(this)
        arrayListDirectory = getImageArrayList(mapListImages)

        view = findViewById<RecyclerView>(R.id.gridPhotoDirectory)
        if (view is RecyclerView) {
            val recycleView: RecyclerView = view as RecyclerView
            val context = recycleView.context
            // mColumnCount is fixed at 2, so the grid branch with two columns is taken.
            if (mColumnCount <= 1) {
                recycleView.layoutManager = android.support.v7.widget.LinearLayoutManager(context, android.support.v7.widget.LinearLayoutManager.VERTICAL, false)
            } else {
                recycleView.layoutManager = GridLayoutManager(context, mColumnCount)
            }
            adapterPhotoDirectory = AdapterPhotoDirectory(this, arrayListDirectory)

            recycleView.adapter = adapterPhotoDirectory


            // Connects the fast scroller in both directions: it scrolls the RecyclerView, and the
            // RecyclerView's scroll events move the scroller thumb.
            val fastscroller = findViewById<VerticalRecyclerViewFastScroller>(R.id.recyclerview_fast_scroller)
            fastscroller.setRecyclerView(recycleView)
            recycleView.addOnScrollListener(fastscroller.onScrollListener)

        }
    }

    fun getImageArrayList(map: HashMap<String, String>): ArrayList<SelectedImagesModel> {

        // Builds one unselected model per folder entry. The order follows HashMap iteration, so
        // folder order in the grid is unspecified.
        for ((key, value) in map) {
            val model = SelectedImagesModel(key, value, false)
            objSelectedImageModels.add(model)
        }

        return objSelectedImageModels
    }

    private fun setValues() {
        // Checking one toggle unchecks the other two, which fires their own listeners, so their
        // panels are hidden and their preferences are cleared as well.
        toogleDirectChoose.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {

                toogleFromGallery.isChecked = false
                tooglleFromfav.isChecked = false
                llPhotoDirectory.visibility = LinearLayout.VISIBLE
                Global.storePreference("isDirectoryChoose", true)
                Global.storePreference("isGalleryChoose", false)


            } else {
                Global.storePreference("isDirectoryChoose", false)
                llPhotoDirectory.visibility = LinearLayout.GONE

            }
        }



        toogleFromGallery.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {

                toogleDirectChoose.isChecked = false
                tooglleFromfav.isChecked = false
                Global.storePreference("isGalleryChoose", true)
                Global.storePreference("IS_FAVOURITEPIC", false)
                Global.storePreference("isDirectoryChoose", false)

                // When the gallery list is empty it becomes [""], so the grid still receives a
                // list with the leading marker.
                if (previousArrayList.size == 0) {
                    previousArrayList.add(0, "")
                }

                gridPhotoGallery.adapter = AdapterPhotoGallery(this, previousArrayList, true)
                llPhotoGallery.visibility = LinearLayout.VISIBLE

            }else{

                Global.storePreference("isGalleryChoose", false)

                llPhotoGallery.visibility = LinearLayout.GONE

            }
        }

        tooglleFromfav.setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {

                toogleFromGallery.isChecked = false
                toogleDirectChoose.isChecked = false
                llfavimages.visibility = LinearLayout.VISIBLE
                // Favourites are passed with false as the third argument, while the gallery list
                // is always passed with true.
                gridFavlist.adapter = AdapterPhotoGallery(this@MyWallpaperChooseActivity, favImages!!, false)
                Global.storePreference("IS_FAVOURITEPIC", true)



            } else {

                llfavimages.visibility = LinearLayout.GONE
                Global.storePreference("IS_FAVOURITEPIC", false)

            }
        }
    }

    /* Choose images from gallery */
    fun startImageSelection() {

        val intent = Intent(this, ImagesSelectorActivity::class.java)

        intent.putExtra(SelectorSettings.SELECTOR_MAX_IMAGE_NUMBER, 100000)
        intent.putExtra(SelectorSettings.SELECTOR_MIN_IMAGE_SIZE, 100000)
        intent.putStringArrayListExtra(SelectorSettings.SELECTOR_INITIAL_SELECTED_LIST, mArrayList)
        // REQUEST_CODE is what onActivityResult checks before reading SELECTOR_RESULTS.
        startActivityForResult(intent, REQUEST_CODE)
    }

    fun getAllShownImagesPath(c: Context): HashMap<String, String> {
        val listOfAllImages = java.util.HashMap<String, String>()
        // Returns one entry per folder, holding the first row the query returns for that folder.
        // Rows with a null bucket name and the bucket named MyWallpaperChanger are skipped. For
        // rows (Camera,a.jpg), (Camera,b.jpg), (Shots,c.png) the result is {Camera=a.jpg,
        // Shots=c.png}.
        var absolutePathOfFolder: String?
        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)

        // No sort order is given, so which image counts as first depends on the provider's default
        // order.
        val cursor = c.contentResolver.query(uri, projection, null,
                null, null)

        // Throws if the query returns a null cursor.
        val column_index_folder_name = cursor!!.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
        while (cursor.moveToNext()) {
            val firstImage = cursor.getString(cursor.getColumnIndex(projection[0]))
            absolutePathOfFolder = cursor.getString(column_index_folder_name)

            if (absolutePathOfFolder != null && absolutePathOfFolder != "MyWallpaperChanger" && !listOfAllImages.containsKey(absolutePathOfFolder)) {
                listOfAllImages[absolutePathOfFolder] = firstImage
            }
        }
        cursor.close()
        return listOfAllImages
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request, or a cancelled selection, falls through to the superclass only.
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK) {
        } else {
            val arrayList = data!!.getStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS)
            assert(mArrayList != null)
            imagesArrayList.clear()
            imagesArrayList.add(arrayList)
            // Merging keeps the existing order and appends only unseen paths. For example,
            // ["","a","b"] plus a selection of [b,c] becomes ["","a","b","c"].
            if (previousArrayList.size != 0) {
                for (i in imagesArrayList.indices) {
                    val arrList = imagesArrayList[i]
                    for (j in arrList.indices) {
                        if (!previousArrayList.contains(arrList[j])) {
                            previousArrayList.add(arrList[j])
                        }
                    }
                }

                if (previousArrayList[0].isNotEmpty()) {
                    previousArrayList.add(0, "")
                }
                Log.d("Array", previousArrayList.size.toString())
                adapterPhotoGallery = AdapterPhotoGallery(this, previousArrayList, true)
                gridPhotoGallery.adapter = adapterPhotoGallery

            } else {

                // With no earlier list, the returned list is adopted directly, and
                // GalleryArrayAdded is stored only when that list has items.
                previousArrayList = arrayList
                if (previousArrayList.size != 0) {
                    if (previousArrayList[0].isNotEmpty()) {
                        previousArrayList.add(0, "")
                        isArrayNotEmpty = true
                    }
                    Global.storePreference(Constant.GalleryArrayAdded, true)
                    Log.d("Array", previousArrayList.size.toString())
                    adapterPhotoGallery = AdapterPhotoGallery(this, previousArrayList, true)
                    gridPhotoGallery.adapter = adapterPhotoGallery
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun setToolBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val tvDone: CNormalTextButton = toolbar.findViewById(R.id.tvDone)
        val llSave: LinearLayout = toolbar.findViewById(R.id.llSave)
        // The save area is shown only while MyWallpaperService is already running.
        if (Global.isMyServiceRunning(this, MyWallpaperService::class.java)) {
            llSave.visibility = View.VISIBLE
        }
        toolbar.findViewById<CNormalTextTextView>(R.id.tvTitle).text = resources.getText(R.string.title_activity_choose_images)
        // Stops the running service before SetWallpaperTask executes, then relaunches this screen
        // so it rebuilds from the updated preferences.
        tvDone.setOnClickListener {
            stopService(Intent(this@MyWallpaperChooseActivity, MyWallpaperService::class.java))
            Global.storePreference("IS_WIDGET_FIRST",true)
            Global.SetWallpaperTask(this@MyWallpaperChooseActivity).execute()
            refreshActivity()
        }
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
    }

    fun setStartServicesFromChoosePhoto(view: View) {
        // llPhotoDirectory is passed in so the task can tell from its visibility whether the
        // directory panel is active.
        UpdateServiceTask(llPhotoDirectory).execute()
    }

    companion object {
        private var REQUEST_CODE = 123
    }

    /**
     * Relaunches with the same intent, so cameraImages is read again. Both
     * overridePendingTransition(0, 0) calls turn off the exit and enter animations.
     */
    fun refreshActivity() {

        finish()

        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Saves the chosen image set on a worker thread while a progress dialog is shown, then decides
     * on the main thread whether validation can go ahead.
     */
    private inner class UpdateServiceTask(internal var layout: LinearLayout) : AsyncTask<String, String, String>() {

        /**
         * Filled from the database at the end of doInBackground. It stays empty if any step
         * throws, which sends onPostExecute to its "no photo" path.
         */
        internal var arrayList: ArrayList<String> = java.util.ArrayList()
        override fun onPreExecute() {
            Global.showProgressDialog(this@MyWallpaperChooseActivity)
        }

        override fun doInBackground(vararg params: String): String {
            try {


                // Priority is fixed: the directory panel if it is visible, otherwise the gallery
                // list if its panel is visible, otherwise favourites only if their panel is visible.
                if (layout.visibility == View.VISIBLE) {
                    val checkedImagePaths = adapterPhotoDirectory.getCheckedItems()
                    val selectedIds = adapterPhotoDirectory.arrayListselectedIds

                    // In the directory branch IS_ADDED is stored as true whether or not any folder
                    // IDs were selected. With no selection, the stored IDs are deleted instead.
                    if (selectedIds.size != 0) {
                        Global.insertSelectedIDsArray(this@MyWallpaperChooseActivity, selectedIds)
                        Global.storePreference("IS_ADDED", true)
                    } else {
                        Global.deleteSelectedIds(this@MyWallpaperChooseActivity)
                        Global.storePreference("IS_ADDED", true)
                    }

                    if (checkedImagePaths.size != 0) {

                        Global.insertIntoDatabase(this@MyWallpaperChooseActivity, checkedImagePaths)
                        Global.storePreference("IS_ADDED", true)
                    } else {
                        Global.insertIntoDatabase(this@MyWallpaperChooseActivity, checkedImagePaths)
                    }
                } else if (llPhotoGallery.visibility == View.VISIBLE && previousArrayList.size != 0) {
                    // Removes the display marker so that only real paths are written. For
                    // ["","a","b"], the list ["a","b"] is saved.
                    if (previousArrayList[0].isEmpty()) {
                        previousArrayList.removeAt(0)
                    }

                    Global.insertGalleryImagesToDatabase(this@MyWallpaperChooseActivity, previousArrayList)
                    Global.insertIntoDatabase(this@MyWallpaperChooseActivity, previousArrayList)
                    Global.storePreference("IS_ADDED", true)

                    // Restores the marker for the grid. This also covers a list that was only [""]
                    // and is now empty.
                    if (previousArrayList.isEmpty() || previousArrayList[0].isNotEmpty()) {
                        previousArrayList.add(0, "")
                    }

                } else if (favImages != null) {
                        if (llfavimages.visibility == View.VISIBLE) {
                            Global.insertIntoDatabase(this@MyWallpaperChooseActivity, favImages!!)
                            Global.storePreference("IS_ADDED", true)
                    }

                }

                // Reloads the saved image list that onPostExecute uses to decide whether anything
                // was stored.
                arrayList = Global.fetchArrayFromDatabase(this@MyWallpaperChooseActivity)!!


            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        override fun onPostExecute(result: String) {
            Global.dismissProgressDialog()
            // Resets the stored image index to 0 after every run, whichever path follows.
            Global.storePreference(Constant.CurrentImageIndex, 0)
            // IS_ADDED is read back from preferences, so a true value stored by an earlier run
            // still counts even when no branch above stored one this time.
            val isAdded = Global.getPreference("IS_ADDED", false)
            if (!isAdded) {
                // When IS_ADDED is false, the decision rests on the intent's paths: a non-empty
                // list validates, and an empty list clears the flags and shows a toast. A null
                // list does nothing.
                if (cameraImages != null) {
                    if (cameraImages!!.size > 0) {
                        Global.isValidate(this@MyWallpaperChooseActivity)
                        Global.storePreference(Constant.Count, 0)
                        Global.storePreference("IS_WIDGET_FIRST",false)
                    } else {
                        Global.storePreference(Constant.IS_ADDED, false)
                        Global.storePreference(Constant.IsPreviousAdded, false)
                        Global.storePreference(Constant.IsPreviousArrayAdded, false)
                        Global.showToast(this@MyWallpaperChooseActivity, this@MyWallpaperChooseActivity.resources.getText(R.string.noPhotoFound).toString())
                    }
                }

            } else {
                // For example, if three paths were reloaded, isValidate runs and Count is reset to
                // 0. With none, the three added flags are cleared and the noPhotoFound message is
                // shown.
                if (arrayList.size > 0) {
                    Global.isValidate(this@MyWallpaperChooseActivity)
                    Global.storePreference(Constant.Count, 0)
                    Global.storePreference("IS_WIDGET_FIRST",false)
                } else {
                    Global.storePreference(Constant.IS_ADDED, false)
                    Global.storePreference(Constant.IsPreviousAdded, false)
                    Global.storePreference(Constant.IsPreviousArrayAdded, false)
                    Global.showToast(this@MyWallpaperChooseActivity, this@MyWallpaperChooseActivity.resources.getText(R.string.noPhotoFound).toString())
                }
            }
        }
    }
}
