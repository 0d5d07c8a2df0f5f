/*
 * Runs a settings screen for a wallpaper-changing app. onCreate wires every control through
 * setValue and setToolBar. Once storage-read and set-wallpaper permissions are held, it starts
 * GetPhotoTask, which collects the newest camera images in the background, or the stored list when
 * IS_ADDED is set, and fills the grid. That task then calls getValues, which restores the saved
 * toggle, spinner and number states. Because the listeners are already attached at that point,
 * restoring a control also runs its listener. The shared state is mainly Global preferences, plus
 * arrayListFirstTenImages and interValTime, which several handlers read and write.
 */
package com.brateno.mywallpaperchanger

import adapter.AdapterFirstImages

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams

import common.Constant
import common.Global

import customui.CNormalTextButton
import customui.CNormalTextTextView

import kotlinx.android.synthetic.main.activity_main.*

class MyWallPaperSetActivity : AppCompatActivity() {

    // Set only by GetPhotoTask while IS_ADDED is false and stays null otherwise; it is passed
    // as-is to MyWallpaperChooseActivity and to UpdateServiceTask.
    internal var arrayListFirstTenImages: ArrayList<String>? = null
    // Assigned in setValue before addBottomDots and MyViewPagerAdapter read it with !!, so neither
    // may run before that assignment.
    private var layouts: IntArray? = null
    private var myViewPagerAdapter: MyViewPagerAdapter? = null
    // Unit name last picked in the spinner, always one of the arrayTime entries once a selection
    // has been made.
    internal var strType: String = "minutes"
    // Most recently computed interval, starting at 60000 (one minute in milliseconds); it is
    // recomputed only while the delay row is visible and a number has been entered.
    internal var interValTime = 60000L
    // Spinner entries; their indexes are saved as SPINNER_INTERVAL_TYPE_POSTION, so reordering
    // them changes what a saved position restores.
    internal var arrayTime = arrayOf("minutes", "hours", "days")
    lateinit var wallpaperManager: WallpaperManager
    // Created only when the subscribe button in showSubcriptionDialog is tapped.
    var mBillingClient: BillingClient? = null
    // Paths shown in the grid; filled by GetPhotoTask.doInBackground and read in its
    // onPostExecute.
    internal var arrayList = ArrayList<String>()
    internal lateinit var handler: Handler


    // Permission denial doesn't end the flow here: the system dialog is shown, and
    // onRequestPermissionsResult restarts the activity once both permissions are granted, so this
    // method runs again and starts GetPhotoTask.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        wallpaperManager = WallpaperManager.getInstance(this)
        handler = Handler()
        setValue()
        setToolBar()
        if (checkAndRequestPermissions()) {
            GetPhotoTask().execute()
        }
    }

    // Applies saved preferences to the controls after setValue has attached listeners. Checking a
    // toggle fires its listener, which rewrites related preferences and shows or hides the delay
    // row. Setting false on an unchecked toggle fires nothing, because the listener runs only when
    // the state changes.
    fun getValues() {

        if (Global.getPreference(Constant.IS_AUTOMATIC_DELAY, false)) {
            toogleAutomaticDelay.isChecked = true
        } else {
            toogleAutomaticDelay.isChecked = false
        }

        if (Global.getPreference(Constant.IS_LOCK_SCREEN_DELAY, false)) {
            toggleUnlockDelay.isChecked = true
        } else {
            toggleUnlockDelay.isChecked = false
        }

        // Position 0 is the spinner's starting selection, so only a nonzero saved position needs
        // to be applied.
        if (Global.getPreference("SPINNER_INTERVAL_TYPE_POSTION", 0) != 0) {
            spType.setSelection(Global.getPreference("SPINNER_INTERVAL_TYPE_POSTION", 0))
        }
        // An empty saved number leaves the field untouched; a nonempty one fires afterTextChanged,
        // which saves the text again and sets StartNew.
        if (Global.getPreference("DELAY_TIME_NUMBER", "") != "") {
            edtNumber.setText(Global.getPreference("DELAY_TIME_NUMBER", ""))
        }

    }


    // When a permission is missing, checkAndRequestPermissions has already opened the system
    // request, so the chooser is not opened on this tap.
    fun onSetImages(view: View) {
        if (checkAndRequestPermissions()) {
            val i = Intent(this, MyWallpaperChooseActivity::class.java)
            i.putExtra(Constant.Array, arrayListFirstTenImages)
            startActivity(i)
        } else {
            checkAndRequestPermissions()
        }
    }

    // Queries MediaStore for images in the camera folder bucket, newest first by datetaken, and
    // returns their DATA paths, at most ten. For example, 25 matching rows give the first 10
    // paths, 4 rows give all 4, and 0 rows show a toast and return an empty list.
    @SuppressLint("Recycle")
    fun getAllShownImagesPath(c: Context): ArrayList<String> {
        var CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"
        // The selection keeps only rows whose BUCKET_ID equals this hash string, which limits the
        // results to the camera folder.
        val CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME)
        val selection = MediaStore.Images.Media.BUCKET_ID + " = ?"
        val selectionArgs = arrayOf(CAMERA_IMAGE_BUCKET_ID)
        val listOfAllImages = ArrayList<String>()
        var absolutePath = ""
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media._ID
        )
        val cursor = c.contentResolver.query(uri, projection, selection, selectionArgs, "datetaken DESC")
        val column_index_data = cursor!!.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
        // With more than ten rows, stepping exactly ten times cannot pass the end, so the
        // moveToNext results are not checked.
        if (cursor.count > 10) {
            for (i in 0 until 10) {
                cursor.moveToNext()
                absolutePath = cursor.getString(column_index_data)
                listOfAllImages.add(absolutePath)
            }
        } else if (cursor.count != 0) {
            while (cursor.moveToNext()) {
                absolutePath = cursor.getString(column_index_data)
                listOfAllImages.add(absolutePath)
            }
        } else {
            Global.showToast(this, "Images not found please select images first!!!")

        }
        // The list holds plain strings, so closing the cursor here leaves the returned paths
        // usable.
        cursor.close()
        return listOfAllImages
    }

    // Returns true only when both permissions are already granted. Otherwise it asks for just the
    // missing ones in a single request tagged REQUEST_ID_MULTIPLE_PERMISSIONS and returns false;
    // the answer arrives later in onRequestPermissionsResult.
    private fun checkAndRequestPermissions(): Boolean {
        val readStorage = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val WallPaper = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.SET_WALLPAPER
        )
        val listPermissionsNeeded = ArrayList<String>()
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (WallPaper != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SET_WALLPAPER)
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        }
        return true
    }

    // Handles only the request code from checkAndRequestPermissions. An empty grantResults, as
    // when the request is cancelled, changes nothing.
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {

                // Prefilling both entries as GRANTED means a permission left out of this request,
                // because it was already held, still counts as granted in the check below.
                val perms = HashMap<String, Int>()
                // Initialize the map with permissions
                perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.SET_WALLPAPER] = PackageManager.PERMISSION_GRANTED
                // Fill with actual results from user
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices) {
                        perms[permissions[i]] = grantResults[i]
                    }
                    // Check for both permissions
                    if (perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && perms[Manifest.permission.SET_WALLPAPER] == PackageManager.PERMISSION_GRANTED
                    ) {
                        getAllShownImagesPath(this)
                        // Finishing and restarting with the same intent reruns onCreate, where the
                        // permission check now passes and GetPhotoTask starts.
                        refreshActivity()
                    } else {
                        when {
                            // While the system would still show a rationale for either permission,
                            // the request is made again; after a permanent denial, only the
                            // settings hint is shown.
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ) -> checkAndRequestPermissions()

                            ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.SET_WALLPAPER
                            ) -> checkAndRequestPermissions()
                            else -> Toast.makeText(
                                this, "Go to settings and enable permissions",
                                Toast.LENGTH_LONG
                            ).show()
                        }


                    }
                }
            }
        }

    }


    // Attaches every listener and sets up the widget banner and the intro pager. It must run
    // before getValues, so that restored values go through these listeners.
    fun setValue() {
        spType.adapter = ArrayAdapter(this, R.layout.spinner_item, R.id.txt, arrayTime)
        toogleAutomaticDelay.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                toggleUnlockDelay.isChecked = false
                Global.storePreference(Constant.IS_LOCK_SCREEN_DELAY, false)

                Global.storePreference(Constant.StartNew, true)
                Global.storePreference(Constant.Count, 2)

                Global.storePreference("SCREEN_ON", true)
                Global.storePreference(Constant.IS_AUTOMATIC_DELAY, true)
                llDelayTime.visibility = View.VISIBLE

            } else {
                llDelayTime.visibility = View.GONE
                Global.storePreference(Constant.IS_AUTOMATIC_DELAY, false)
            }
        }

        toggleUnlockDelay.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                toogleAutomaticDelay.isChecked = false
                Global.storePreference(Constant.IS_LOCK_SCREEN_DELAY, true)
                Global.storePreference(Constant.IS_AUTOMATIC_DELAY, false)
                Global.storePreference(Constant.Count, 2)

            } else {
                Global.storePreference(Constant.IS_LOCK_SCREEN_DELAY, false)
                llDelayTime.visibility = View.GONE
            }

        }

        // Saves the chosen unit name and position, then recomputes the interval only while the
        // delay row is visible and the number field is not empty. For example, choosing "hours"
        // with "2" typed stores Global.getInterValTime("hours", "2") as interval_time.
        spType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                strType = parent!!.adapter.getItem(position).toString()
                Global.storePreference("SPINNER_INTERVAL_TYPE_NAME", strType)
                Global.storePreference("SPINNER_INTERVAL_TYPE_POSTION", position)
                val strNumber = edtNumber.text.toString()
                if (llDelayTime.visibility == View.VISIBLE) {
                    if (Global.getPreference("SPINNER_INTERVAL_TYPE_NAME", "") != "") {
                        if (!strNumber.equals("")) {
                            interValTime = Global.getInterValTime(
                                Global.getPreference("SPINNER_INTERVAL_TYPE_NAME", "")!!,
                                strNumber
                            )
                            Global.storePreference("interval_time", interValTime)
                        }
                    } else {
                        if (strNumber != "") {
                            interValTime = Global.getInterValTime(strType, strNumber)
                            Global.storePreference("interval_time", interValTime)
                        }
                    }
                }
            }
        }
        rlGridClick.setOnClickListener {
            onSetImages(it)
        }
        startServices.setOnClickListener {
            setStartServices()

        }


        // Each edit saves the raw text, even empty text, as DELAY_TIME_NUMBER and sets StartNew.
        // The interval uses the saved unit name, or strType when none is saved, and an empty field
        // leaves interval_time unchanged.
        edtNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {

                Global.storePreference("DELAY_TIME_NUMBER", s.toString())
                val strNumber = s.toString()
                if (llDelayTime.visibility == View.VISIBLE) {
                    if (Global.getPreference("SPINNER_INTERVAL_TYPE_NAME", "") != "") {
                        if (strNumber != "") {
                            interValTime = Global.getInterValTime(
                                Global.getPreference("SPINNER_INTERVAL_TYPE_NAME", "")!!,
                                strNumber
                            )
                            Global.storePreference("interval_time", interValTime)
                        }
                    } else {
                        if (strNumber != "") {
                            interValTime = Global.getInterValTime(strType, strNumber)
                            Global.storePreference("interval_time", interValTime)
                        }
                    }
                }
                Global.storePreference(Constant.StartNew, true)
            }
        })





        // The widget hint stays visible until it is closed once; closing stores WidgetInfo true,
        // so later launches keep it hidden.
        if (!Global.getPreference(Constant.WidgetInfo, false)) {
            llwidgetInfo.visibility = View.VISIBLE
        } else {
            llwidgetInfo.visibility = View.GONE
        }
        img_close.setOnClickListener {
            llwidgetInfo.visibility = View.GONE
            Global.storePreference(Constant.WidgetInfo, true)
        }


        // Four intro pages; layouts must be assigned before addBottomDots(0) and before the
        // adapter below asks for its count.
        layouts = intArrayOf(
            R.layout.widget_intro_one,
            R.layout.widget_intro_two,
            R.layout.widget_intro_three,
            R.layout.widget_intro_four
        )
        // adding bottom dots
        addBottomDots(0)

        myViewPagerAdapter = MyViewPagerAdapter()
        view_pager.setAdapter(myViewPagerAdapter)
        // Only page selection matters here: each newly selected page rebuilds the dots with that
        // page highlighted.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                addBottomDots(position)

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }


    // Rebuilds the dots from scratch on each call. It clears the container, adds one default
    // indicator per layout with 5-pixel side margins, then marks currentPage. For example, with
    // four layouts and page 2, four dots are shown and the third is selected. currentPage must be
    // between 0 and the layout count minus one.
    fun addBottomDots(currentPage: Int) {

        val dots = arrayOfNulls<ImageView>(layouts!!.size)
        viewPagerCountDots.removeAllViews()
        for (i in dots.indices) {
            dots[i] = ImageView(this)
            dots[i]!!.setImageDrawable(resources.getDrawable(R.drawable.tab_indicator_default))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(5, 0, 5, 0)

            viewPagerCountDots.addView(dots[i], params)
        }
        if (dots.isNotEmpty())
            dots[currentPage]!!.setImageDrawable(resources.getDrawable(R.drawable.tab_indicator_selected))
    }

    // The inflated View is itself the page key: instantiateItem returns it, isViewFromObject
    // compares by identity, and destroyItem removes that same view.
    inner class MyViewPagerAdapter : PagerAdapter() {
        private var layoutInflater: LayoutInflater? = null
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The inflater is looked up again on every page creation and overwrites the stored
            // field each time.
            layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater!!.inflate(layouts!![position], container, false)
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layouts!!.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            container.removeView(view)
        }
    }

    // Shows a centered dialog that spans the full width. Cancel stores IS_USER_SUBSCRIPTION false.
    // Subscribe creates a billing client, connects it asynchronously and, once setup succeeds,
    // starts a subscription purchase flow.
    private fun showSubcriptionDialog() {

        val d = Dialog(this)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(R.layout.custom_dialog_for_subscription)
        val lp = WindowManager.LayoutParams()
        // Copying the window's current attributes first means only width, height and gravity
        // change.
        lp.copyFrom(d.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        d.window!!.attributes = lp
        val btnCancel = d.findViewById<CNormalTextButton>(R.id.btnCancel)
        val btnSubscribe = d.findViewById<CNormalTextButton>(R.id.btnSubscribe)
        btnCancel.setOnClickListener { Global.storePreference(Constant.IS_USER_SUBSCRIPTION, false);d.dismiss() }
        btnSubscribe.setOnClickListener {
            // The purchases listener sets IS_USER_SUBSCRIPTION true only for an OK response whose
            // purchase list contains the subscription SKU; other responses leave the flag as it
            // was.
            mBillingClient = BillingClient
                .newBuilder(this)
                .setListener { responseCode, purchases ->
                    if (responseCode ==
                        BillingClient.BillingResponse.OK && purchases != null
                    ) {
                        for (purchase in purchases) {
                            if (purchase.sku == "com.example.brateno.mywallpaperchanger.subscription") {
                                Global.storePreference(Constant.IS_USER_SUBSCRIPTION, true)
                            }
                        }
                    }
                }
                .build()


            // Setup completes in a callback. The purchase flow is launched only when setup returns
            // OK and the device reports that SUBSCRIPTIONS are supported; otherwise a toast is
            // shown.
            mBillingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResponseCode: Int) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {

                        val SubscritionCode: Int =
                            mBillingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

                        if (SubscritionCode == BillingClient.BillingResponse.OK) {
                            val flowParams: BillingFlowParams.Builder = BillingFlowParams.newBuilder()
                                .setSku("com.example.brateno.mywallpaperchanger.subscription")
                                .setType(BillingClient.SkuType.SUBS)


                            mBillingClient!!.launchBillingFlow(this@MyWallPaperSetActivity, flowParams.build())
                        } else {
                            Global.showToast(
                                this@MyWallPaperSetActivity,
                                "Your device can't support subscription"
                            )
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {

                }
            })

            // The dialog is dismissed right after the connection starts, without waiting for the
            // billing callbacks.
            d.dismiss()
        }
        d.show()

    }



   // Shows progress, then loads the image paths in doInBackground. onPostExecute runs on the UI
   // thread and fills the grid, applies first-launch defaults and finally restores the controls.
   // Any exception in the background step is printed and ignored, so onPostExecute still runs with
   // whatever arrayList holds.
   private inner class  GetPhotoTask: AsyncTask<String, String, String>(){
        override fun onPreExecute() {
            Global.showProgressDialog(this@MyWallPaperSetActivity)
        }

        override fun doInBackground(vararg params: String?): String {
            try {
                // Until IS_ADDED is set, the camera query runs, and any paths it finds are passed
                // to Global.insertIntoDatabase.
                if (!Global.getPreference(Constant.IS_ADDED, false)) {
                    arrayListFirstTenImages = getAllShownImagesPath(this@MyWallPaperSetActivity)
                    if (arrayListFirstTenImages!!.size > 0)
                        Global.insertIntoDatabase(this@MyWallPaperSetActivity, arrayListFirstTenImages!!)
                }

                // Runs three times. When IS_ADDED is set, each pass replaces arrayList with the
                // full stored list. Otherwise the first three camera paths are appended: ten
                // camera paths put three in the grid. With fewer than three, the index lookup
                // throws, and the catch keeps the paths added so far.
                for (i in 0..2) {
                    if (Global.getPreference(Constant.IS_ADDED, false)) {
                        arrayList = Global.fetchArrayFromDatabase(this@MyWallPaperSetActivity)!!
                    } else
                        arrayList.add(arrayListFirstTenImages!![i])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        override fun onPostExecute(result: String) {
            Global.dismissProgressDialog()

            // The grid adapter is set only when there is at least one path.
            if (arrayList.size > 0) {
                gridImags.adapter = AdapterFirstImages(this@MyWallPaperSetActivity, arrayList)
            }

            // On first launch, pick the default wallpaper target and save the current wallpaper
            if (!Global.getPreference("isFirstLaunch", false)) {
                // One specific brand gets HOME_SCREEN_WALLPAPER_NOGUT only on exactly API 24 and
                // HOME_SCREEN_WALLPAPER otherwise, while other brands get NOGUT on API 24 and
                // above. Both branches set IS_LOCK_SCREEN_DELAY true, which getValues then shows
                // as a checked unlock toggle.
                if (Build.BRAND.equals("xiaomi", true)) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N)
                        Global.storePreference(Constant.HOME_SCREEN_WALLPAPER_NOGUT, true)
                    else
                        Global.storePreference("HOME_SCREEN_WALLPAPER", true)

                    Global.storePreference("isFirstLaunch", true)
                    Global.storePreference(Constant.IS_LOCK_SCREEN_DELAY, true)
                    Global.storePreference("isFirstLaunch", true)
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

                        Global.storePreference(Constant.HOME_SCREEN_WALLPAPER_NOGUT, true)

                    else
                        Global.storePreference("HOME_SCREEN_WALLPAPER", true)

                    Global.storePreference("isFirstLaunch", true)
                    Global.storePreference(Constant.IS_LOCK_SCREEN_DELAY, true)
                    Global.storePreference("isFirstLaunch", true)
                }
                // The current system wallpaper is cast to BitmapDrawable, JPEG-encoded at quality
                // 100 through Global.encodeToBase64, and stored under Constant.Image. This happens
                // only on the first launch.
                val drawable = wallpaperManager.drawable
                val bitmap = (drawable as BitmapDrawable).bitmap
                if (bitmap != null) {
                    val encoded = Global.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100)
                    Global.storePreference(Constant.Image, encoded)
                }
            }
            // Called last, so the first-launch defaults stored above are already in place when the
            // controls are restored.
            getValues()
        }
    }

    // Clears IS_TIME_DELAY_CURRENT_WALLPAPER and then runs UpdateServiceTask.
    fun setStartServices() {

        Global.storePreference("IS_TIME_DELAY_CURRENT_WALLPAPER", false)
        UpdateServiceTask().execute()


    }

    // Uses the camera list while IS_ADDED is false and the stored list otherwise. If the list is
    // nonempty and Global.isValidate passes, it resets Count and CurrentImageIndex to 0 and clears
    // IS_WIDGET_FIRST. A null list shows the noPhotoFound toast, and an empty list does nothing.
    private inner class  UpdateServiceTask :AsyncTask<String, String, String>(){
         internal var stringArrayList: ArrayList<String>? = ArrayList()
        override fun onPreExecute() {
            Global.showProgressDialog(this@MyWallPaperSetActivity)

        }

        override fun doInBackground(vararg params: String?): String {
            try {
                when {
                    !Global.getPreference(Constant.IS_ADDED, false) -> stringArrayList = arrayListFirstTenImages
                    else -> stringArrayList = Global.fetchArrayFromDatabase(this@MyWallPaperSetActivity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        override fun onPostExecute(result: String) {
            Global.dismissProgressDialog()
            if (stringArrayList != null) {
                if (stringArrayList!!.size > 0 && Global.isValidate(this@MyWallPaperSetActivity)) {
                    Global.storePreference(Constant.Count, 0)
                    Global.storePreference(Constant.CurrentImageIndex, 0)
                    Global.storePreference("IS_WIDGET_FIRST", false)
                }
            } else
                Global.showToast(
                    this@MyWallPaperSetActivity,
                    resources.getText(R.string.noPhotoFound).toString()
                )

        }
    }
    // The save row appears only when Global.isMyServiceRunning reports MyWallpaperService as
    // running. Done sets IS_WIDGET_FIRST, stops that service and runs Global.SetWallpaperTask.
    fun setToolBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val tvDone = toolbar.findViewById<CNormalTextButton>(R.id.tvDone)
        val tvTitle = toolbar.findViewById<CNormalTextTextView>(R.id.tvTitle)
        val llSave = toolbar.findViewById<LinearLayout>(R.id.llSave)
        if (Global.isMyServiceRunning(this, MyWallpaperService::class.java))
            llSave.visibility = View.VISIBLE

        tvTitle.text = resources.getText(R.string.setting)
        tvDone.setOnClickListener {
            Global.storePreference("IS_WIDGET_FIRST", true)
            stopService(Intent(this@MyWallPaperSetActivity, MyWallpaperService::class.java))
            Global.SetWallpaperTask(this).execute()

        }

        // The toolbar becomes the action bar without a home-up arrow.
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
    }

    // Zero-duration transitions on both the finish and the start make the restart look seamless.
    fun refreshActivity() {
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }
    // The request code is shared by checkAndRequestPermissions and onRequestPermissionsResult; the
    // two must match for the result to be handled.
    companion object {
        private val REQUEST_ID_MULTIPLE_PERMISSIONS = 1111

        /**
         * Lowercases the path and returns its String.hashCode as signed decimal text, so the same
         * folder path in any letter case gives the same id, which may be negative.
         */
        fun getBucketId(path: String): String {
            return path.toLowerCase().hashCode().toString()
        }
    }






}
