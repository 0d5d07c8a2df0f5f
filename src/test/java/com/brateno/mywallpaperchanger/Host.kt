/*
 * Builds the fake device the tests run on. device() grants storage and wallpaper permissions, sets
 * an 8x8 magenta system wallpaper, installs an in-memory media store under the media authority and
 * makes AsyncTask work run inline. photo() writes real JPEG files under external storage and lists
 * them in that store, so app code querying MediaStore finds them. launch, idle and layOut drive
 * activities and views through their lifecycle and a fixed 480x800 layout, and Wallpaper runs
 * MyWallpaperService's engine against a Surface that draws into an ordinary bitmap.
 */
package com.brateno.mywallpaperchanger

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.Surface
import android.view.View
import com.android.internal.view.BaseSurfaceHolder
import common.Global
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.InlineExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.util.ReflectionHelpers

/** Test host: a device with the permissions granted, a wallpaper set and photos in its media store. */
object Host {
    /**
     * Read afresh on each access, so it is the application of the current test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Set by device(); reading it before then throws.
     */
    lateinit var media: MediaProvider
    /**
     * Its 8x8 size lets a test recognise the restored wallpaper by its width alone.
     */
    val oldWallpaper: Bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }

    fun device(grant: Boolean = true) {
        // Passing false leaves both permissions ungranted.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER)
        WallpaperManager.getInstance(app).setBitmap(oldWallpaper)
        // MediaStore URIs use the media authority, so contentResolver queries in app code reach
        // this provider.
        media = Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        // AsyncTask background work runs at once on the calling thread, which keeps the tests
        // single-threaded.
        ShadowPausedAsyncTask.overrideExecutor(InlineExecutorService())
    }

    /** Writes a width x height JPEG of one colour, padded to size bytes, and lists it in the media store. */
    fun photo(folder: String, name: String, color: Int, taken: Long, width: Int = 40, height: Int = 30, orientation: Int = 0, size: Int = 0): String {
        // The folder may hold slashes, and mkdirs creates every missing parent.
        val dir = File(Environment.getExternalStorageDirectory(), folder).apply { mkdirs() }
        val file = File(dir, name)
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        // TYPE_INT_RGB has no alpha, so the colour's alpha byte is masked off.
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, color and 0xFFFFFF)
        ImageIO.write(image, "jpg", file)
        // Appends zero bytes after the JPEG data up to size: a 1000-byte file with size 100000
        // gains 99000 bytes. The default size of 0 adds nothing.
        if (file.length() < size) file.appendBytes(ByteArray(size - file.length().toInt()))
        // An orientation of 0 leaves the tag unwritten, so the rotation code returns the bitmap
        // unchanged.
        if (orientation != 0) ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation"); saveAttributes() }
        media.db.insert("images", null, ContentValues().apply {
            // The display name is the last path segment, so DCIM/Camera becomes Camera, and the
            // bucket id comes from the app's own getBucketId so that bucket queries match.
            put("_data", file.path); put("bucket_display_name", folder.substringAfterLast('/'))
            // date_added and datetaken both get taken, so sorting by either gives the same order.
            put("bucket_id", MyWallPaperSetActivity.getBucketId(dir.path)); put("date_added", taken); put("datetaken", taken)
        })
        return file.path
    }

    /**
     * Runs every task posted to the main looper that is due.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun layOut(view: View) {
        // Both dimensions are EXACTLY, so the view gets 480x800 whatever it asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }

    /**
     * setup() creates, starts, resumes and shows the activity, and idle() then drains what those
     * steps posted.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /** Centre pixel of the bitmap, within a JPEG's tolerance of the colour. */
    fun hasColour(bitmap: Bitmap, color: Int, x: Int = bitmap.width / 2, y: Int = bitmap.height / 2): Boolean {
        // Red, green and blue are compared one at a time; each must differ by less than 40 and
        // alpha is ignored. For example, 0xE81010 against red differs by 23, 16 and 16, so it
        // matches.
        val pixel = bitmap.getPixel(x, y)
        return listOf(16, 8, 0).all { Math.abs((pixel shr it and 255) - (color shr it and 255)) < 40 }
    }

    /** The live wallpaper as the system runs it once chosen; its surface draws into screen. */
    class Wallpaper {
        val service: MyWallpaperService = Robolectric.setupService(MyWallpaperService::class.java)
        val engine: WallpaperService.Engine = service.onCreateEngine()
        /**
         * The screen bitmap takes the device width and height that Global reports.
         */
        val size = Global.getDeviceWidthHeight(app)
        val screen: Bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888)

        init {
            // These private fields are set so the engine can draw without being attached to a
            // window.
            ReflectionHelpers.setField(engine, "mDrawingAllowed", true)
            val holder = engine.surfaceHolder as BaseSurfaceHolder
            // Each lock hands out a canvas over screen, and posting does nothing, so every drawn
            // pixel stays in screen.
            ReflectionHelpers.setField(holder, "mSurface", object : Surface() {
                override fun lockCanvas(dirty: Rect?) = Canvas(screen)
                override fun unlockCanvasAndPost(canvas: Canvas) {}
            })
            // onCreate comes before surfaceCreated, the order in which the system calls them.
            engine.onCreate(holder)
            holder.callbacks.forEach { it.surfaceCreated(holder) }
        }

        fun show(): Bitmap {
            // Cleared first, so pixels left from an earlier show cannot pass for new drawing.
            screen.eraseColor(Color.TRANSPARENT)
            // Becoming visible, then idling, runs whatever drawing the engine posts in response.
            engine.onVisibilityChanged(true)
            idle()
            return screen
        }
    }

    /** The media store: one images table, queried as MediaStore is. */
    class MediaProvider : ContentProvider() {
        /**
         * A null path makes the database in-memory, so it is gone when the provider is.
         */
        val db: SQLiteDatabase = SQLiteDatabase.create(null)
        /**
         * Every cursor handed out is kept, so tests can check that all of them were closed.
         */
        val cursors = ArrayList<Cursor>()
        override fun onCreate(): Boolean {
            db.execSQL("create table images (_id integer primary key, _data text, bucket_display_name text, bucket_id text, date_added integer, datetaken integer)")
            return true
        }
        /**
         * The URI is ignored: each query reads the images table with the caller's projection,
         * selection, arguments and sort, and no grouping.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            SQLiteQueryBuilder().apply { tables = "images" }.query(db, projection, selection, args, null, null, sort).also { cursors.add(it) }
        override fun getType(uri: Uri): String? = null
        /**
         * Writes through the resolver change nothing; photo() inserts straight into db instead.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }
}
