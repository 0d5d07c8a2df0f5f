/*
 * Drives the photo-choosing screens on the Host device, from folders read from the media store,
 * through the picker activity and the favourites list, to what the start control writes to the
 * database and preferences. openChoose passes through the settings screen's click, so the choose
 * screen is built from the intent that click really sends. start drains the main looper after
 * pressing the start control, so posted work finishes before the database is read. The last test
 * drives AdapterPhotoDirectory directly to keep checked images and saved positions in step.
 */
package com.brateno.mywallpaperchanger

import adapter.AdapterPhotoDirectory
import android.app.Activity
import android.app.ActivityManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import common.Constant
import common.Global
import java.io.File
import model.SelectedImagesModel
import multi_image_selector.SelectorSettings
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
class ChoosePhotosTest {
    /**
     * Photos padded to this many bytes pass the picker's minimum size; the picker test relies on
     * an unpadded photo staying below it.
     */
    private val big = 100000

    /**
     * Each test starts from a fresh device with permissions, a wallpaper and an empty media store.
     */
    @Before
    fun device() = Host.device()

    private fun openChoose(): MyWallpaperChooseActivity {
        val settings = Host.launch(MyWallPaperSetActivity::class.java)
        settings.findViewById<View>(R.id.rlGridClick).performClick()
        return Host.launch(MyWallpaperChooseActivity::class.java, shadowOf(settings).nextStartedActivity)
    }

    private fun toggle(activity: Activity, id: Int) = activity.findViewById<CompoundButton>(id)

    private fun start(activity: Activity) {
        activity.findViewById<View>(R.id.txtstartServices).performClick()
        Host.idle()
    }

    /**
     * A cell counts as checked only when the mask is visible and the checkbox drawable comes from
     * checkbox_check.
     */
    private fun isChecked(cell: View) = cell.findViewById<View>(R.id.image_mask_one).visibility == View.VISIBLE &&
        shadowOf((cell.findViewById<ImageView>(R.id.checkedImage)).drawable).createdFromResId == R.drawable.checkbox_check

    /**
     * Lays the list out at 480x800 and ends pending animations so its children show current
     * adapter state, keyed by each cell's folder name.
     */
    private fun folders(activity: Activity): Map<String, View> {
        val list = activity.findViewById<RecyclerView>(R.id.gridPhotoDirectory)!!
        Host.layOut(list)
        list.itemAnimator!!.endAnimations()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tvPhotoDirectoryName).text.toString() }
    }

    @Test
    fun foldersAreCheckedSavedAndComeBackChecked() {
        val holidays = listOf(Host.photo("Holidays", "h1.jpg", Color.RED, 2000), Host.photo("Holidays", "h2.jpg", Color.RED, 3000))
        Host.photo("DCIM/Camera", "c.jpg", Color.BLUE, 1000)
        // A photo in the app's own folder, which the expected folder set below leaves out.
        Host.photo("MyWallpaperChanger", "w.jpg", Color.BLUE, 4000)
        var choose = openChoose()
        toggle(choose, R.id.toogleDirectChoose).isChecked = true
        // DCIM/Camera is shown by its last segment, and every cursor the media store handed out
        // must be closed by now.
        assertEquals(setOf("Camera", "Holidays"), folders(choose).keys)
        assertTrue(Host.media.cursors.all { it.isClosed })
        val thumb = folders(choose)["Holidays"]!!.findViewById<SimpleDraweeView>(R.id.ivPhoto)
        // The Holidays thumbnail must load h1's file URI.
        assertTrue(thumb.controller.toString().contains(Uri.fromFile(File(holidays[0])).toString()))

        // Two clicks check and then uncheck the same folder.
        folders(choose)["Holidays"]!!.performClick()
        assertTrue(isChecked(folders(choose)["Holidays"]!!))
        folders(choose)["Holidays"]!!.performClick()
        assertFalse(isChecked(folders(choose)["Holidays"]!!))
        val cell = folders(choose)["Holidays"]!!
        // The adapter position is taken before the final click, because it is the id the start
        // control saves.
        val position = (cell.parent as RecyclerView).getChildAdapterPosition(cell)
        cell.performClick()
        start(choose)
        // The folder's photos are saved newest first (h2 at 3000 before h1 at 2000), its position
        // is saved as the selected id, and the live wallpaper chooser is opened.
        assertEquals(holidays.reversed(), Global.fetchArrayFromDatabase(choose))
        assertEquals(listOf(position), Global.fetchSelectedIDsFromDatabase(choose))
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(choose).nextStartedActivity.action)

        // A new choose screen must restore both the toggle and the checked folder from what was
        // saved.
        choose = openChoose()
        assertTrue(toggle(choose, R.id.toogleDirectChoose).isChecked)
        assertTrue(isChecked(folders(choose)["Holidays"]!!))
        assertFalse(isChecked(folders(choose)["Camera"]!!))
    }

    /**
     * Opens the picker from the first gallery cell, clicks the given paths, presses Done and
     * delivers the picker's result back to the choose screen.
     */
    private fun pick(choose: MyWallpaperChooseActivity, vararg paths: String) {
        val grid = choose.findViewById<GridView>(R.id.gridPhotoGallery)
        grid.adapter.getView(0, null, grid)!!.findViewById<View>(R.id.ivPhoto).performClick()
        val request = shadowOf(choose).nextStartedActivityForResult
        val picker = Host.launch(ImagesSelectorActivity::class.java, request.intent)
        val pickerGrid = picker.findViewById<GridView>(R.id.gridImages)
        val shown = (0 until pickerGrid.adapter.count).map { pickerGrid.adapter.getItem(it) }
        // Paths are clicked at their index in the picker's own order, which is newest first.
        for (path in paths) pickerGrid.performItemClick(null, shown.indexOf(path), 0)
        picker.findViewById<View>(R.id.btnDone).performClick()
        // Hands the picker's result code and intent to the choose screen as the system would after
        // the picker finishes.
        shadowOf(choose).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun galleryMergesPickedPhotosRemovesOneAndSavesTheRest() {
        // Three padded photos, so all of them pass the picker's size filter.
        val (a, b, c) = (1..3).map { Host.photo("Holidays", "g$it.jpg", Color.GREEN, it * 1000L, size = big) }
        val choose = openChoose()
        toggle(choose, R.id.toogleFromGallery).isChecked = true
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.llPhotoGallery).visibility)
        pick(choose, a, b)
        // b is picked in both rounds.
        pick(choose, b, c)
        val grid = choose.findViewById<GridView>(R.id.gridPhotoGallery)
        // After the two picks the grid reports four cells; removing the cell at position 2 must
        // leave exactly a and c.
        assertEquals(4, grid.adapter.count)
        grid.adapter.getView(2, null, grid)!!.findViewById<View>(R.id.removeImage).performClick()

        start(choose)
        // Both the gallery table and the main image list must hold a then c.
        assertEquals(listOf(a, c), Global.fetchGalleryArrayFromDatabase(choose))
        assertEquals(listOf(a, c), Global.fetchArrayFromDatabase(choose))
    }

    @Test
    fun favouritesAreSavedEvenAfterTheGalleryWasTried() {
        val favourites = (1..2).map { Host.photo("Holidays", "f$it.jpg", Color.GREEN, it * 1000L) }
        // Favourites are stored before the screen opens, so the favourites section is visible from
        // the start.
        favourites.forEach { Global.insertFav(Host.app, it) }
        val choose = openChoose()
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.llFavList).visibility)
        toggle(choose, R.id.toogleFromGallery).isChecked = true
        // Switching to favourites after trying the gallery must still save the favourites.
        toggle(choose, R.id.tooglleFromfav).isChecked = true
        assertEquals(2, choose.findViewById<GridView>(R.id.gridFavlist).adapter.count)

        start(choose)
        // The favourites are saved in the order they were inserted.
        assertEquals(favourites, Global.fetchArrayFromDatabase(choose))
    }

    @Test
    fun oneSourceAtATimeIsRememberedAndStopPutsTheWallpaperBack() {
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(Host.app, MyWallpaperService::class.java) }
        // The wallpaper service is reported as running, which changes what the choose screen
        // shows.
        shadowOf(Host.app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        Host.photo("DCIM/Camera", "c.jpg", Color.BLUE, 1000)
        var choose = openChoose()
        toggle(choose, R.id.toogleDirectChoose).isChecked = true
        toggle(choose, R.id.toogleFromGallery).isChecked = true
        // Turning on one source turns off the one checked before it.
        assertFalse(toggle(choose, R.id.toogleDirectChoose).isChecked)
        toggle(choose, R.id.tooglleFromfav).isChecked = true
        assertFalse(toggle(choose, R.id.toogleFromGallery).isChecked)

        choose = openChoose()
        // Reopening restores only the last source chosen.
        assertEquals(listOf(false, false, true), listOf(R.id.toogleDirectChoose, R.id.toogleFromGallery, R.id.tooglleFromfav).map { toggle(choose, it).isChecked })
        // With the service running, the save bar is shown.
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.llSave).visibility)
        val manager = WallpaperManager.getInstance(choose)
        // Replaces the wallpaper with a 4x4 bitmap, so the width check below tells the restored
        // 8x8 wallpaper from it.
        manager.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        choose.findViewById<View>(R.id.tvDone).performClick()
        Host.idle()
        // Done stops MyWallpaperService and puts the original wallpaper back.
        assertEquals(MyWallpaperService::class.java.name, shadowOf(Host.app).nextStoppedService.component!!.className)
        assertEquals(Host.oldWallpaper.width, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM)!!.width)
    }

    @Test
    fun anEmptyChoiceSaysNoPhotoFoundAndIsNotKept() {
        Host.photo("DCIM/Camera", "c.jpg", Color.BLUE, 1000)
        val choose = openChoose()
        // Direct choose with no folder checked, so there is nothing to save.
        toggle(choose, R.id.toogleDirectChoose).isChecked = true
        start(choose)
        assertEquals(choose.getString(R.string.noPhotoFound), ShadowToast.getTextOfLatestToast())
        // The default true means a false result can only come from a stored false.
        assertFalse(Global.getPreference(Constant.IS_ADDED, true))
    }

    @Test
    fun pickerShowsLargeEnoughImagesStartsCheckedAndReturnsTheChecked() {
        val (one, two, three) = (1..3).map { Host.photo("Holidays", "p$it.jpg", Color.GREEN, it * 1000L, size = big) }
        // Left unpadded, so it falls below the minimum size and is not shown.
        Host.photo("Holidays", "small.jpg", Color.GREEN, 4000L)
        // Minimum size big, at most 2 checked, and p1 checked from the start.
        val intent = Intent(Host.app, ImagesSelectorActivity::class.java)
            .putExtra(SelectorSettings.SELECTOR_MIN_IMAGE_SIZE, big).putExtra(SelectorSettings.SELECTOR_MAX_IMAGE_NUMBER, 2)
            .putStringArrayListExtra(SelectorSettings.SELECTOR_INITIAL_SELECTED_LIST, arrayListOf(one))
        val picker = Host.launch(ImagesSelectorActivity::class.java, intent)
        val grid = picker.findViewById<GridView>(R.id.gridImages)
        // Newest first, with the small photo left out.
        assertEquals(listOf(three, two, one), (0 until grid.adapter.count).map { grid.adapter.getItem(it) })
        // Position 2 holds p1, which starts checked.
        assertTrue(isChecked(grid.adapter.getView(2, null, grid)))

        // With limit 2: p2 is added to give [p1, p2], p3 at position 0 is refused, and p1 is then
        // unchecked, leaving [p2].
        grid.performItemClick(null, 1, 0)
        grid.performItemClick(null, 0, 0)
        assertFalse(isChecked(grid.adapter.getView(0, null, grid)))
        grid.performItemClick(null, 2, 0)
        picker.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(listOf(two), shadowOf(picker).resultIntent.getStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS))
    }

    @Test
    fun folderBookkeepingKeepsCheckedImagesAndPositionsInStep() {
        // Newest first, so a is [a2, a1], and folder A's model below names a1.
        val a = listOf(Host.photo("A", "a1.jpg", Color.RED, 1000), Host.photo("A", "a2.jpg", Color.RED, 2000)).reversed()
        val b = Host.photo("B", "b.jpg", Color.RED, 3000)
        // A saved id of 1 marks position 1, folder B, as checked before the adapter exists.
        Global.insertSelectedIDsArray(Host.app, arrayListOf(1))
        val adapter = AdapterPhotoDirectory(Host.app, arrayListOf(SelectedImagesModel("A", a[1], false), SelectedImagesModel("B", b, false)))
        // Checked images come from the saved ids as soon as the adapter is built.
        assertEquals(listOf(b), adapter.getCheckedItems())
        val list = RecyclerView(Host.app).apply { layoutManager = LinearLayoutManager(Host.app); this.adapter = adapter }
        Host.layOut(list)
        // Rebinding must not add folder B's photo a second time.
        adapter.notifyDataSetChanged()
        Host.layOut(list)
        assertEquals(listOf(b), adapter.getCheckedItems())

        // Checking A at position 0 appends its photos newest first and appends id 0 after 1.
        list.getChildAt(0).performClick()
        assertEquals(listOf(b) + a, adapter.getCheckedItems())
        assertEquals(listOf(1, 0), adapter.arrayListselectedIds)
        Host.layOut(list)
        // Unchecking B removes both its photo and its id 1.
        list.getChildAt(1).performClick()
        assertEquals(a, adapter.getCheckedItems())
        assertEquals(listOf(0), adapter.arrayListselectedIds)
    }
}
