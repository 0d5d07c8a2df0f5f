/*
 * Drives MyWallPaperSetActivity through Host.launch, with Host.device() run before each test and
 * camera() adding red camera photos. Tests read results from views, from preferences and lists in
 * Global, and from Robolectric shadows for started or stopped components, requested permissions,
 * the wallpaper and toasts. Where a setting should survive, the activity is launched again and
 * read back.
 */
package com.brateno.mywallpaperchanger

import android.Manifest
import android.app.ActivityManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import com.facebook.drawee.view.SimpleDraweeView
import common.Constant
import common.Global
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Before
    fun device() = Host.device()

    /**
     * Trace for camera(3): p1 to p3 get timestamps 1000, 2000 and 3000 and come back as p3, p2,
     * p1, newest first.
     */
    private fun camera(count: Int) =
        (1..count).map { Host.photo("DCIM/Camera", "p$it.jpg", Color.RED, it * 1000L) }.reversed()

    private fun launch() = Host.launch(MyWallPaperSetActivity::class.java)

    @Test
    fun firstRunStoresCameraPhotosShowsThreeAndSavesTheWallpaper() {
        val newestFirst = camera(4)
        Host.photo("Other", "o.jpg", Color.BLUE, 9000)
        val activity = launch()

        // Exact equality shows that only the camera folder is stored, newest first; the photo
        // under Other is left out.
        assertEquals(newestFirst, Global.fetchArrayFromDatabase(activity))
        val grid = activity.findViewById<GridView>(R.id.gridImags)
        assertEquals(3, grid.adapter.count)
        var row: View? = null
        // Each returned row is handed back as the recycled view. Each cell's Fresco controller
        // text must name the file URI of the photo at that position, so the grid holds the three
        // newest.
        for (i in 0..2) {
            row = grid.adapter.getView(i, row, grid)
            val cell = row!!.findViewById<SimpleDraweeView>(R.id.img)
            assertTrue(cell.controller.toString().contains(Uri.fromFile(File(newestFirst[i])).toString()))
        }
        // The old wallpaper is kept as Base64 under Image; matching widths show that it decodes
        // back to the same size.
        val saved = Global.decodeBase64(Global.getPreference(Constant.Image, ""))
        assertEquals(Host.oldWallpaper.width, saved.width)
        assertTrue(Global.getPreference(Constant.IS_FIRST_LAUNCH, false))
        assertTrue(Global.getPreference(Constant.HOME_SCREEN_WALLPAPER_NOGUT, false))
    }

    @Test
    fun asksForBothPermissionsAndOpensAgainOnceGranted() {
        // Both permissions are denied up front, so the launch must request both together.
        shadowOf(Host.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER)
        val activity = launch()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER), asked.requestedPermissions.toSet())

        shadowOf(Host.app).grantPermissions(*asked.requestedPermissions)
        val granted = IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        // Granting and reporting the result makes the activity finish and start itself again.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted)
        assertTrue(activity.isFinishing)
        assertEquals(MyWallPaperSetActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun oneModeAtATimeAndTheIntervalFollowsNumberAndUnit() {
        camera(1)
        var activity = launch()
        val automatic = activity.findViewById<CompoundButton>(R.id.toogleAutomaticDelay)
        val unlock = activity.findViewById<CompoundButton>(R.id.toggleUnlockDelay)
        // Checking one mode unchecks the other, and the delay row shows only in automatic mode.
        automatic.isChecked = true
        assertFalse(unlock.isChecked)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llDelayTime).visibility)
        unlock.isChecked = true
        assertFalse(automatic.isChecked)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llDelayTime).visibility)

        automatic.isChecked = true
        // Trace: 5 at spinner position 0 stores 300000 ms (5 x 60000), so position 0 is minutes.
        // Position 1 gives 18000000 (5 x 3600000), which is hours.
        activity.findViewById<EditText>(R.id.edtNumber).setText("5")
        assertEquals(300000, Global.getPreference(Constant.INTERVAL_TIME, 0))
        activity.findViewById<Spinner>(R.id.spType).setSelection(1)
        // Idling runs the work queued by the selection before the interval is read.
        Host.idle()
        assertEquals(18000000, Global.getPreference(Constant.INTERVAL_TIME, 0))

        // A relaunch restores both toggles, the number and the unit.
        activity = launch()
        assertTrue(activity.findViewById<CompoundButton>(R.id.toogleAutomaticDelay).isChecked)
        assertFalse(activity.findViewById<CompoundButton>(R.id.toggleUnlockDelay).isChecked)
        assertEquals("5", activity.findViewById<EditText>(R.id.edtNumber).text.toString())
        assertEquals(1, activity.findViewById<Spinner>(R.id.spType).selectedItemPosition)
        activity.findViewById<Spinner>(R.id.spType).setSelection(2)
        Host.idle()
        activity.findViewById<EditText>(R.id.edtNumber).setText("25")
        // 25 at position 2 gives 2160000000 (25 x 86400000), which is days. That exceeds
        // Int.MAX_VALUE, so it is read with a Long default.
        assertEquals(2160000000L, Global.getPreference(Constant.INTERVAL_TIME, 0L))
        assertTrue(Global.isValidate(activity))
    }

    @Test
    fun startOpensTheLiveWallpaperChooserAndResetsTheIndex() {
        camera(2)
        val activity = launch()
        activity.findViewById<CompoundButton>(R.id.toogleAutomaticDelay).isChecked = true
        activity.findViewById<EditText>(R.id.edtNumber).setText("5")
        // This stale index of 3 must be reset by starting; the default of 9 below tells a reset to
        // 0 apart from an unset value.
        Global.storePreference(Constant.CurrentImageIndex, 3)

        activity.findViewById<View>(R.id.startServices).performClick()
        Host.idle()
        // Start opens the system live wallpaper chooser with MyWallpaperService as the component
        // extra.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(activity, MyWallpaperService::class.java),
            chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        assertEquals(0, Global.getPreference(Constant.CurrentImageIndex, 9))
    }

    @Test
    fun stopShowsWhileTheServiceRunsAndPutsTheSavedWallpaperBack() {
        // Reports MyWallpaperService as running before launch, the state in which llSave is
        // expected to be visible.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(Host.app, MyWallpaperService::class.java) }
        shadowOf(Host.app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        camera(1)
        val activity = launch()
        val manager = WallpaperManager.getInstance(activity)
        // A 4x4 wallpaper is set here, so seeing the old width after stop shows that the saved
        // wallpaper was put back.
        manager.setBitmap(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llSave).visibility)

        // tvDone stops the service, restores the wallpaper, sets IS_WIDGET_FIRST and shows the
        // startServiceMsg toast.
        activity.findViewById<View>(R.id.tvDone).performClick()
        Host.idle()
        assertEquals(MyWallpaperService::class.java.name, shadowOf(Host.app).nextStoppedService.component!!.className)
        assertEquals(Host.oldWallpaper.width, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM)!!.width)
        assertTrue(Global.getPreference(Constant.IS_WIDGET_FIRST, false))
        assertEquals(activity.getString(R.string.startServiceMsg), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun introHasFourPagesWithDotsAndStaysClosed() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val dots = activity.findViewById<LinearLayout>(R.id.viewPagerCountDots)
        assertEquals(4, pager.adapter!!.count)
        assertEquals(4, dots.childCount)
        // Moving to page 2 gives the third dot the selected drawable and the others the default
        // one.
        pager.currentItem = 2
        val drawn = (0..3).map { shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.tab_indicator_default, R.drawable.tab_indicator_default,
            R.drawable.tab_indicator_selected, R.drawable.tab_indicator_default), drawn)

        // Closing hides the intro, and a fresh launch keeps it hidden too.
        activity.findViewById<View>(R.id.img_close).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llwidgetInfo).visibility)
        assertEquals(View.GONE, launch().findViewById<View>(R.id.llwidgetInfo).visibility)
    }
}
