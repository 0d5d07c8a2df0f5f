/*
 * Cycles a live wallpaper through image file paths loaded from the database, drawing one image per
 * change onto the engine's surface. The service holds the path list, the current index, the last
 * drawn bitmap and the delay, and the inner engine shares all of them. The engine counts each time
 * it becomes visible in the Count preference, and unlock or screen-off broadcasts reset that
 * count. It then posts drawRunner, which calls ChangeWallpaper, which calls processingImage. That
 * method reads the saved index, skips missing files, then decodes, rotates, scales and paints the
 * image and stores the next index.
 */
package com.brateno.mywallpaperchanger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.SurfaceHolder

import common.BitmapRotationDegree
import common.Constant
import common.Global
import common.WallpaperImage

import java.io.File
import java.io.IOException
import java.util.ArrayList

class MyWallpaperService : WallpaperService() {

    internal var bitmapImage: Bitmap? = null
    internal var i: Int = 0
    internal var delaytime: Long = 0
    internal var arrayList: ArrayList<String>? = null

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateEngine(): WallpaperService.Engine {

        // The list is reloaded each time an engine is created; the !! throws if the database call
        // returns null.
        arrayList = Global.fetchArrayFromDatabase(applicationContext)!!
        return MyWallpaperEngine()

    }

    /**
     * Returns the index to draw, starting at startIndex and wrapping to 0 past the end (size 3,
     * startIndex 3 gives 0). An empty list stops the service and returns 0. A missing file is
     * removed from the list and the database, so the list shrinks and callers must clamp again.
     */
    fun getnextimageindex(startIndex: Int): Int {

        var i = startIndex

        if (arrayList!!.size == 0) {
            i = 0
            stopSelf()
        } else {
            if (i >= arrayList!!.size) {
                i = 0
            }
            val filePath = arrayList!![i]
            val file = File(filePath)
            if (!file.exists()) {
                if (i >= arrayList!!.size) {
                    i = 0
                } else {
                    // Drop the missing file from the stored list and check the entry that took its place
                    arrayList!!.removeAt(i)
                    Global.insertIntoDatabase(applicationContext, arrayList)
                    val isGallery = Global.getPreference(Constant.IS_GALLERY_CHOOSE, false)
                    if (isGallery) {
                        Global.insertGalleryImagesToDatabase(applicationContext, arrayList)
                    }
                    getnextimageindex(i)
                }
            }
        }
        return i
    }

    inner class MyWallpaperEngine : WallpaperService.Engine() {


        /**
         * Set only by the getSurfaceHolder override below.
         */
        internal lateinit var holder: SurfaceHolder
        internal lateinit var m_ScreenOffReceiver: BroadcastReceiver
        internal var visible = true
        /**
         * Gates lock-screen mode redraws in onVisibilityChanged; surfaceDestroyed clears it and a
         * screen-off in lock mode sets it.
         */
        internal var isUserPresent = true
        internal var isScreenOn = true
        internal var canvas: Canvas? = null
        /**
         * A no-argument Handler uses the looper of the thread that creates the engine, so each
         * drawRunner run happens on that thread.
         */
        val handler = Handler()

        val drawRunner = object : Runnable {
            override fun run() {

                ChangeWallpaper()
            }
        }

        private val callback = object : SurfaceHolder.Callback {
            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {

            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                // A new surface sets First, so its first draw repaints without advancing the
                // stored index.
                Global.storePreference(Constant.First, true)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                visible = false
                isUserPresent = false
                // Dropping the pending runnable ends the automatic postDelayed loop once the
                // surface is gone.
                handler.removeCallbacks(drawRunner)
            }
        }

        override fun onCreate(holder: SurfaceHolder) {

            super.onCreate(holder)

            holder.addCallback(callback)

            val filter = IntentFilter(Intent.ACTION_USER_PRESENT)
            filter.addAction(Intent.ACTION_SHUTDOWN)
            filter.addAction(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            m_ScreenOffReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {

                    if (intent.action == Intent.ACTION_USER_PRESENT) {

                        val isLock = Global.getPreference(Constant.IS_LOCK_SCREEN_DELAY, false)

                        if (isLock) {
                            // Setting Count to 2 means the next visible event raises it to 3,
                            // which clears First and posts a change.
                            Global.storePreference(Constant.Count, 2)

                        }
                    } else if (intent.action == Intent.ACTION_BOOT_COMPLETED) {


                    } else if (intent.action == Intent.ACTION_SCREEN_ON) {


                    }

                    else if (intent.action == Intent.ACTION_SCREEN_OFF) {


                        val isLock = Global.getPreference(Constant.IS_LOCK_SCREEN_DELAY, false)

                        if (isLock) {
                            isUserPresent = true
                            Global.storePreference(Constant.Count, 2)
                        }
                        isScreenOn = false

                    }
                }
            }
            // Registered once per engine and unregistered in the engine's onDestroy.
            registerReceiver(m_ScreenOffReceiver, filter)
        }

        override fun onDestroy() {
            unregisterReceiver(m_ScreenOffReceiver)
            surfaceHolder.removeCallback(callback)
            super.onDestroy()
        }

        override fun onVisibilityChanged(visible: Boolean) {

            this.visible = visible
            // Defaults to 0, and ChangeWallpaper passes it to postDelayed, so 0 reschedules the
            // next change with no delay.
            delaytime = Global.getPreference("interval_time", 0L)
            if (visible) {

                // Count rises on every show. After an unlock it goes from 2 to 3, so a change is
                // posted; the next show makes it 4, and nothing more is posted until a broadcast
                // resets it.
                var c = Global.getPreference(Constant.Count, 0)
                c++
                Global.storePreference(Constant.Count, c)

                val isAutomaticOn = Global.getPreference(Constant.IS_AUTOMATIC_DELAY, false)

                if (isAutomaticOn) {

                    if (c == 3) {
                        Global.storePreference(Constant.First, false)
                    }
                    if (c < 4) {
                        // Removing before posting keeps at most one drawRunner queued.
                        handler.removeCallbacks(drawRunner)
                        handler.post(drawRunner)
                    }

                } else {
                    // If Lock Screen ON
                    val isLock = Global.getPreference(Constant.IS_LOCK_SCREEN_DELAY, false)

                    // Lock-screen mode also needs isUserPresent, which surfaceDestroyed clears.
                    if (isLock && isUserPresent) {
                        if (c == 3) {
                            Global.storePreference(Constant.First, false)
                        }
                        if (c < 4) {

                            handler.removeCallbacks(drawRunner)
                            handler.post(drawRunner)
                        }


                    }
                }
            }
        }

        /**
         * Caches the holder in the field on each call.
         */
        override fun getSurfaceHolder(): SurfaceHolder {
            holder = super.getSurfaceHolder()
            return holder
        }

        /**
         * In automatic mode it draws and then reposts itself after delaytime, forming the change
         * loop. In lock-screen mode it draws once without rescheduling. With neither preference
         * set, nothing happens.
         */
        internal fun ChangeWallpaper() {
            val isAutomaticOn = Global.getPreference(Constant.IS_AUTOMATIC_DELAY, false)

            if (isAutomaticOn) {

                handler.removeCallbacks(drawRunner)
                processingImage()

                handler.postDelayed(drawRunner, delaytime)

            } else {

                val isLock = Global.getPreference(Constant.IS_LOCK_SCREEN_DELAY, false)

                if (isLock) {

                    handler.removeCallbacks(drawRunner)
                    processingImage()
                }
            }
        }

        fun processingImage() {

            // The saved index may be past the end if entries were removed since it was stored, so
            // it is clamped first.
            i = Global.getPreference(Constant.CurrentImageIndex, 0)
            if (i >= arrayList!!.size) {
                i = 0
            }
            i = getnextimageindex(i)

            // Clamped again because getnextimageindex can shrink the list.
            if (i >= arrayList!!.size) {
                i = 0

            }
            Log.d("@@", i.toString())

                if (arrayList!!.size > 0) {

                    // When set, the last bitmapImage is repainted and the saved index stays as it
                    // is.
                    val isCurrentWallpaperKept = Global.getPreference("IS_TIME_DELAY_CURRENT_WALLPAPER", false)

                    if (!isCurrentWallpaperKept) {
                        // lockCanvas can return null when the surface is not ready; then nothing
                        // is drawn and the index is not stored.
                        canvas = surfaceHolder.lockCanvas()
                        if (canvas != null) {

                            val bmpPath = arrayList!![i]
                            val bmpFile = File(bmpPath)
                            val bmp = Global.decodeFile(bmpFile)
                            if (bmp == null) {
                                // A photo that cannot be decoded is passed over: the previous
                                // image stays and the next change moves on to the following one.
                                canvas!!.drawColor(Color.BLACK)
                                bitmapImage?.let { canvas!!.drawBitmap(it, 0f, 0f, null) }
                                surfaceHolder.unlockCanvasAndPost(canvas)
                                Global.storePreference(Constant.CurrentImageIndex, i + 1)
                                Global.storePreference(Constant.First, false)
                                return
                            }
                            // The rotation helper receives both the bitmap and its file path.
                            val b = BitmapRotationDegree.getRotatedImage(bmp, arrayList!![i])

                            val DisplayWH = Global.getDeviceWidthHeight(applicationContext)

                            try {
                                // Scaled against the device width and height; on IOException
                                // bitmapImage keeps its previous value.
                                bitmapImage = WallpaperImage.getImage(
                                    applicationContext,
                                    b,
                                    b.width,
                                    b.height,
                                    DisplayWH[0],
                                    DisplayWH[1]
                                )

                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                            canvas!!.drawColor(Color.BLACK)
                            canvas!!.drawBitmap(bitmapImage!!, 0f, 0f, null)
                            surfaceHolder.unlockCanvasAndPost(canvas)

                            val isfirst = Global.getPreference(Constant.First, false)

                            // The index advances only when First is false. With i = 2 and three
                            // paths, 3 is stored, and the next call clamps it back to 0.
                            if (!isfirst) {

                                i = i + 1
                                if (i > arrayList!!.size) {
                                    i = 0
                                }
                                Global.storePreference(Constant.CurrentImageIndex, i)


                            }
                            // Cleared after each draw so that later draws on this surface advance.
                            Global.storePreference(Constant.First, false)
                        }
                    } else {

                        canvas = surfaceHolder.lockCanvas()
                        if (canvas != null) {
                            canvas!!.drawColor(Color.BLACK)
                            bitmapImage?.let { canvas!!.drawBitmap(it, 0f, 0f, null) }
                            surfaceHolder.unlockCanvasAndPost(canvas)
                        }

                    }
                } else {
                    // With no images left, the service stops, the saved position resets to 0 and
                    // IS_ADDED is cleared, so the settings screen goes back to the camera photos.
                    stopSelf()
                    Global.storePreference(Constant.CurrentImageIndex, 0)
                    Global.storePreference(Constant.IS_ADDED, false)

                }
        }
    }
}
