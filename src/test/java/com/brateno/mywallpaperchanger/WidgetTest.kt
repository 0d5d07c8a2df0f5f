/*
 * Covers the home-screen widget and the WidgetActivity it opens. device() seeds three one-colour
 * photos in the database. open() stores an index and launches the screen, and shown() and icon()
 * read back its photo bitmap and favourite icon. Results are checked against preferences, the
 * photo and favourite lists in Global, toasts and dialogs, with the main looper stepped by hand
 * where timers matter.
 */
package com.brateno.mywallpaperchanger

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import common.Constant
import common.Global
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private lateinit var photos: List<String>

    @Before
    fun device() {
        Host.device()
        // Red, green and blue photos at 0, 1000 and 2000 ms, with no rotation.
        photos = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, c -> Host.photo("Holidays", "w$i.jpg", c, i * 1000L) }
        Global.insertIntoDatabase(Host.app, ArrayList(photos))
    }

    /**
     * The index is stored before the launch so the screen starts from it.
     */
    private fun open(index: Int): WidgetActivity {
        Global.storePreference(Constant.CurrentImageIndex, index)
        return Host.launch(WidgetActivity::class.java)
    }

    private fun shown(activity: WidgetActivity) = (activity.findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap

    private fun icon(activity: WidgetActivity) = shadowOf(activity.findViewById<ImageView>(R.id.imagFav).drawable).createdFromResId

    @Test
    fun placedWidgetOpensTheWidgetScreenAndDeletedOnesLoseTheirTitle() {
        val widgets = shadowOf(AppWidgetManager.getInstance(Host.app))
        // Places two widgets; clicking btn on the first must start WidgetActivity.
        val ids = widgets.createWidgets(NewAppWidget::class.java, R.layout.new_app_widget, 2)
        widgets.getViewFor(ids[0]).findViewById<View>(R.id.btn).performClick()
        Host.idle()
        assertEquals(WidgetActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)

        // Titles live in SharedPreferences named after the provider, keyed appwidget_<id>. A
        // delete broadcast for each id must remove each key.
        val titles = Host.app.getSharedPreferences("com.brateno.mywallpaperchanger.NewAppWidget", 0)
        ids.forEach { titles.edit().putString("appwidget_$it", "Title").commit() }
        ids.forEach { widgets.getAppWidgetProviderFor(it).onReceive(Host.app,
            Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)) }
        assertTrue(titles.all.isEmpty())
    }

    @Test
    fun afterStopItOpensSettingsElseShowsTheCurrentPhotoFitted() {
        Global.storePreference(Constant.IS_WIDGET_FIRST, true)
        // With IS_WIDGET_FIRST set, the widget screen hands off to the settings activity and
        // finishes.
        val handedOff = open(2)
        assertTrue(handedOff.isFinishing)
        assertEquals(MyWallPaperSetActivity::class.java.name, shadowOf(handedOff).nextStartedActivity.component!!.className)

        Global.storePreference(Constant.IS_WIDGET_FIRST, false)
        // Index 2 shows green, photos[1], at the device's full width and height.
        val bitmap = shown(open(2))
        assertEquals(Global.getDeviceWidthHeight(Host.app).toList(), listOf(bitmap.width, bitmap.height))
        assertTrue(Host.hasColour(bitmap, Color.GREEN))
    }

    @Test
    fun skipDrawsTheNextPhotoAtTheNextShowing() {
        Global.storePreference(Constant.IS_AUTOMATIC_DELAY, true)
        // Trace: skipping at index 1 finishes the screen. The first show then draws green,
        // photos[1], and stores index 2.
        Global.storePreference(Constant.INTERVAL_TIME, 3600000)
        Global.storePreference(Constant.Count, 5)
        val wallpaper = Host.Wallpaper()
        val activity = open(1)
        activity.findViewById<View>(R.id.imgSkip).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(Host.hasColour(wallpaper.show(), Color.GREEN))
        assertEquals(2, Global.getPreference(Constant.CurrentImageIndex, 0))
    }

    private fun keepFor(activity: WidgetActivity, time: String) {
        // imgShare opens the keep-time dialog; idling lets the dialog appear before it is read.
        activity.findViewById<View>(R.id.imgShare).performClick()
        Host.idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtTime).setText(time)
        dialog.findViewById<View>(R.id.btnSave).performClick()
    }

    @Test
    fun keepTheCurrentPhotoForTheTimeGiven() {
        val activity = open(1)
        // A blank entry is rejected with a toast and stores nothing.
        keepFor(activity, " ")
        assertEquals("Please enter time", ShadowToast.getTextOfLatestToast())
        assertEquals(0, Global.getPreference(Constant.CurrentWallpaperSetForTime, 0))

        // An entry of 3 stores 10800000 ms (3 x 3600000), so the entry is in hours.
        keepFor(activity, "3")
        assertEquals(10800000, Global.getPreference(Constant.CurrentWallpaperSetForTime, 0))
        assertEquals(activity.getString(R.string.saveChanges), ShadowToast.getTextOfLatestToast())
        assertTrue(Global.getPreference(Constant.IS_TIME_DELAY_CURRENT_WALLPAPER, false))
        // Trace: saving 5 after 3 leaves the flag set at 3 hours and cleared by 5, so the first
        // keep's end does not cut the second one short.
        keepFor(activity, "5")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3))
        assertTrue(Global.getPreference(Constant.IS_TIME_DELAY_CURRENT_WALLPAPER, false))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2))
        assertFalse(Global.getPreference(Constant.IS_TIME_DELAY_CURRENT_WALLPAPER, true))
    }

    @Test
    fun likeAddsTheShownPhotoToFavouritesAndASecondTapRemovesIt() {
        val activity = open(1)
        val like = activity.findViewById<View>(R.id.imagFav)
        // open(1) shows photos[0], so that is the photo liked; it then appears in the choose
        // screen's favourites grid.
        like.performClick()
        assertEquals(R.drawable.ic_like, icon(activity))
        assertEquals(listOf(photos[0]), Global.fetchfavImages(Host.app))
        val choose = Host.launch(MyWallpaperChooseActivity::class.java)
        choose.findViewById<CompoundButton>(R.id.tooglleFromfav).isChecked = true
        assertEquals(1, choose.findViewById<GridView>(R.id.gridFavlist).adapter.count)

        like.performClick()
        assertEquals(R.drawable.ic_dislike, icon(activity))
        assertEquals(emptyList<String>(), Global.fetchfavImages(Host.app))

        // At index 3 the shown photo is photos[2], so tapping a photo that is already a favourite
        // removes it.
        Global.insertFav(Host.app, photos[2])
        open(3).findViewById<View>(R.id.imagFav).performClick()
        assertEquals(emptyList<String>(), Global.fetchfavImages(Host.app))
        // With an empty photo list, tapping like adds nothing.
        Global.insertIntoDatabase(Host.app, ArrayList())
        open(0).findViewById<View>(R.id.imagFav).performClick()
        assertEquals(emptyList<String>(), Global.fetchfavImages(Host.app))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theShownPhotoIsTheOneBeforeTheIndexWrapsPastTheEndAndSkipsMissingFiles() {
        // Trace: index 0 shows red, 3 shows blue (photos[2]), and 4 wraps past the end back to
        // red.
        assertTrue(Host.hasColour(shown(open(0)), Color.RED))
        assertTrue(Host.hasColour(shown(open(3)), Color.BLUE))
        assertTrue(Host.hasColour(shown(open(4)), Color.RED))
        // With green deleted, index 2 shows blue instead, and the database drops the missing file.
        File(photos[1]).delete()
        assertTrue(Host.hasColour(shown(open(2)), Color.BLUE))
        assertEquals(listOf(photos[0], photos[2]), Global.fetchArrayFromDatabase(Host.app))
        // An undecodable file at index 1 leaves the image view without a drawable.
        File(photos[0]).writeText("not a photo")
        assertEquals(null, open(1).findViewById<ImageView>(R.id.image).drawable)
    }
}
