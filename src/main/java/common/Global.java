/*
 * Static helpers shared across the app. They read and write preferences through the application's
 * AppPreferences store, read and write image lists in SQLite, show a progress dialog, check
 * settings before launching the live wallpaper chooser, decode bitmaps from Base64 and files, and
 * set the wallpaper in a background task. Each database method opens a new DBConnect, keeps it in
 * the public dbHelper field, runs its DBConnect or DBFunction static calls, then closes it. The
 * dialog methods share one static Dialog. SetWallpaperTask decodes the image stored under the
 * Image preference off the main thread and applies it afterwards.
 */
package common;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brateno.mywallpaperchanger.MyWallpaperChangerApplication;
import com.brateno.mywallpaperchanger.MyWallpaperService;
import com.brateno.mywallpaperchanger.R;

import database.DBConnect;
import database.DBFunction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.grandcentrix.tray.AppPreferences;

public class Global {


    private static boolean isShowing = false;
    /**
     * There is one shared reference, so a second showProgressDialog call replaces it, and
     * dismissProgressDialog can then close only the most recent dialog.
     */
    private static Dialog mDialog;
    /**
     * Every database method below reassigns this field. Because it is public, it holds the last
     * helper created, and that helper is already closed by the time the method returns.
     */
    public static DBConnect dbHelper;

    /**
     * Returns {width, height} in pixels, taken from the default display's metrics. For example,
     * metrics of 1080 by 2340 give [1080, 2340].
     */
    public static int[] getDeviceWidthHeight(Context c) {
        int[] availableSizes = new int[2];
        WindowManager wm = (WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;
        availableSizes[0] = deviceWidth;
        availableSizes[1] = deviceHeight;
        return availableSizes;
    }

    /**
     * Writes each map entry as a string preference and overwrites any key already present. An
     * empty map writes nothing.
     */
    public static void storePreference(HashMap<String, String> parameters) {

        AppPreferences editor = MyWallpaperChangerApplication.appPreferences;
        Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            editor.put(pairs.getKey(), pairs.getValue());
        }

    }

    /**
     * Builds a new untitled dialog with a transparent background that back presses and outside
     * touches cannot cancel, so it stays up until dismissProgressDialog runs. Showing a Dialog
     * needs a context that has a window, such as an Activity.
     */
    public static void showProgressDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.custom_progress_dialog);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public static void showToast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no dialog was ever shown or the last one is already hidden.
     */
    public static void dismissProgressDialog() {
        isShowing = false;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    /**
     * Each overload writes straight to the application-wide AppPreferences instance held by
     * MyWallpaperChangerApplication, so that field must be set before any of these methods run.
     */
    public static void storePreference(String key, String value) {

        AppPreferences editor = MyWallpaperChangerApplication.appPreferences;
        editor.put(key, value);

    }

    public static void storePreference(String key, int value) {
        AppPreferences editor = MyWallpaperChangerApplication.appPreferences;
        editor.put(key, value);
    }

    public static void storePreference(String key, long value) {
        AppPreferences editor = MyWallpaperChangerApplication.appPreferences;
        editor.put(key, value);
    }

    /**
     * Stores each element under key plus its index and stores the length under the fixed key
     * ArraySize. For example, key "img" with [a, b] writes ArraySize=2, img0=a and img1=b.
     * Elements left over from an earlier, longer list under the same key stay in the store.
     */
    public static void storePreference(String key, ArrayList<String> parameter) {
        AppPreferences editor = MyWallpaperChangerApplication.appPreferences;
        editor.put("ArraySize", parameter.size());
        for (int i = 0; i < parameter.size(); i++) {
            editor.put(key + i, parameter.get(i));
        }
    }

    public static void removePreference(String key) {
        AppPreferences editor = MyWallpaperChangerApplication.appPreferences;
        editor.remove(key);
    }

    /**
     * Removes every key, including list elements and counters written by the overloads above.
     */
    public static void clearPrefernces() {
        AppPreferences editor = MyWallpaperChangerApplication.appPreferences;
        editor.clear();
    }

    /**
     * The value is unboxed, so passing a null Boolean throws NullPointerException.
     */
    public static void storePreference(String key, Boolean value) {
        AppPreferences editor = MyWallpaperChangerApplication.appPreferences;
        editor.put(key, value.booleanValue());
    }

    /**
     * Returns one entry per requested key, and a key with no stored string maps to null. Duplicate
     * keys in the array collapse into a single entry.
     */
    public static HashMap<String, String> getPreference(String param[]) {

        HashMap<String, String> parameters = new HashMap<String, String>();
        for (String key : param) {

            parameters.put(key, MyWallpaperChangerApplication.appPreferences.getString(key, null));
        }

        return parameters;

    }

    public static String getPreference(String key, String defValue) {
        return MyWallpaperChangerApplication.appPreferences.getString(key, defValue);
    }

    /**
     * The Integer and Long defaults are unboxed when passed on, so a null default throws
     * NullPointerException.
     */
    public static int getPreference(String key, Integer defValue) {
        return MyWallpaperChangerApplication.appPreferences.getInt(key, defValue);
    }

    public static long getPreference(String key, Long defValue) {
        return MyWallpaperChangerApplication.appPreferences.getLong(key, defValue);
    }

    public static Boolean getPreference(String key, Boolean defValue) {
        return MyWallpaperChangerApplication.appPreferences.getBoolean(key, defValue);

    }

    /**
     * Empties RESTORE_TABLE and inserts nothing.
     */
    public static void deleteRecord(Context context) {

        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        SQLiteDatabase myWritableDb = dbHelper.getWritableDatabase();
        myWritableDb.execSQL("delete from " + Constant.RESTORE_TABLE);
        dbHelper.close();
    }

    /**
     * Replaces the contents of TABLE_NAME: it deletes all rows first, then batch-inserts the list
     * into the IMAGE_PATH column.
     */
    public static void insertIntoDatabase(Context context, ArrayList<String> arrayList) {
        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        SQLiteDatabase myWritableDb = dbHelper.getWritableDatabase();
        myWritableDb.execSQL("delete from " + Constant.TABLE_NAME);
        DBConnect.insertBatch(Constant.TABLE_NAME, arrayList, Constant.IMAGE_PATH);// images array
        dbHelper.close();
    }

    /**
     * Same delete-then-batch-insert pattern as insertIntoDatabase, but on RESTORE_TABLE with the
     * IMAGES column.
     */
    public static void insertGalleryImagesToDatabase(Context context, ArrayList<String> arrayList) {
        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        SQLiteDatabase myWritableDb = dbHelper.getWritableDatabase();
        myWritableDb.execSQL("delete from " + Constant.RESTORE_TABLE);
        DBConnect.insertBatch(Constant.RESTORE_TABLE, arrayList, Constant.IMAGES);// gallery restore array
        dbHelper.close();
    }

    /**
     * SELECTED_IDS is used as the table name here. The table is emptied before the new ids are
     * inserted.
     */
    public static void insertSelectedIDsArray(Context context, ArrayList<Integer> arrayList) {
        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        SQLiteDatabase myWritableDb = dbHelper.getWritableDatabase();
        myWritableDb.execSQL("delete from " + Constant.SELECTED_IDS);
        DBConnect.insertSelectedIds(Constant.SELECTED_IDS, arrayList);// selected ids
        dbHelper.close();

    }

    /**
     * Unlike the list methods, this one does not clear the table first, so favourites add up over
     * repeated calls.
     */
    public static void insertFav(Context context, String image) {
        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        SQLiteDatabase myWritableDb = dbHelper.getWritableDatabase();
        DBConnect.insertfavimage(Constant.FavImage, image);// favourite image
        dbHelper.close();

    }

    public static void deleteSelectedIds(Context context) {
        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        SQLiteDatabase myWritableDb = dbHelper.getWritableDatabase();
        myWritableDb.execSQL("delete from " + Constant.SELECTED_IDS);
        dbHelper.close();

    }

    /**
     * Removes every row whose image column equals the given value. The value is bound as a
     * parameter instead of being joined into the SQL text.
     */
    public static void deletefavimage(Context context, String image) {
        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        SQLiteDatabase myWritableDb = dbHelper.getWritableDatabase();
        myWritableDb.execSQL("DELETE FROM " + Constant.FavImage + " WHERE image=?", new Object[]{image});
        dbHelper.close();

    }

    /**
     * The read methods follow the same open, query, close sequence, and each DBFunction call runs
     * while the new helper is open.
     */
    public static ArrayList<String> fetchfavImages(Context context) {
        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        ArrayList<String> arrayList = DBFunction.getFavList();
        dbHelper.close();
        return arrayList;
    }

    public static ArrayList<Integer> fetchSelectedIDsFromDatabase(Context context) {
        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        ArrayList<Integer> arrayList = DBFunction.getSelectedIds();
        dbHelper.close();
        return arrayList;
    }

    public static ArrayList<String> fetchArrayFromDatabase(Context context) {

        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        ArrayList<String> arrayList = DBFunction.getImagesArrayData();
        dbHelper.close();
        return arrayList;
    }

    public static ArrayList<String> fetchGalleryArrayFromDatabase(Context context) {

        dbHelper = new DBConnect(context, Constant.DATABASE_NAME);
        ArrayList<String> arrayList = DBFunction.getRestoreImages();
        dbHelper.close();
        return arrayList;
    }

    /**
     * Integer.MAX_VALUE asks for every running service, and the loop matches on the service's
     * class name. On API 26 and later this call reports only the app's own services, which still
     * covers checking one of its own classes.
     */
    public static boolean isMyServiceRunning(Context c, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both SDK branches run the same checks. It returns true only when it launches the live
     * wallpaper chooser for MyWallpaperService. That happens when lock-screen delay is on and
     * automatic delay is off, or when automatic delay is on, DELAY_TIME_NUMBER is not empty and
     * INTERVAL_TIME is at least 60000. For example, automatic delay on, number "5" and interval
     * 300000 launches the chooser and returns true, while interval 30000 shows the minimum-time
     * toast and returns false. With neither flag set it only shows a toast.
     */
    public static boolean isValidate(Context context) {
        boolean isvalidate = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Global.getPreference(Constant.IS_LOCK_SCREEN_DELAY, false)
                    || Global.getPreference(Constant.IS_AUTOMATIC_DELAY, false)) {
                if (Global.getPreference(Constant.IS_AUTOMATIC_DELAY, false)) {
                    if (!Global.getPreference(Constant.DELAY_TIME_NUMBER, "").equals("")) {
                        // 60000 ms is one minute. For example, getInterValTime("minutes", "1")
                        // gives exactly 60000 and passes this check.
                        if (Global.getPreference(Constant.INTERVAL_TIME, 0L) >= 60000) {
                            Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                    new ComponentName(context, MyWallpaperService.class));
                            context.startActivity(i);
                            Global.showToast(context, String.valueOf(context.getResources().getText(R.string.saveChanges)));
                            isvalidate = true;
                        }else {
                            Global.showToast(context, String.valueOf(context.getResources().getText(R.string.minimunFiveMinuteRequire)));
                        }
                    } else {
                        Global.showToast(context, "Please enter Time");
                    }
                } else {
                    Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(context, MyWallpaperService.class));
                    context.startActivity(i);
                    Global.showToast(context, String.valueOf(context.getResources().getText(R.string.saveChanges)));
                    isvalidate = true;
                }
            } else {
                Global.showToast(context, String.valueOf(context.getResources().getText(R.string.setWallpaperTime)));
            }
        } else {
            if (Global.getPreference(Constant.IS_LOCK_SCREEN_DELAY, false)
                    || Global.getPreference(Constant.IS_AUTOMATIC_DELAY, false)) {
                if (Global.getPreference(Constant.IS_AUTOMATIC_DELAY, false)) {
                    if (!Global.getPreference(Constant.DELAY_TIME_NUMBER, "").equals("")) {
                        if (Global.getPreference(Constant.INTERVAL_TIME, 0L) >= 60000) {
                            Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                    new ComponentName(context, MyWallpaperService.class));
                            context.startActivity(i);
                            Global.showToast(context, String.valueOf(context.getResources().getText(R.string.saveChanges)));
                            isvalidate = true;
                        }else {
                            Global.showToast(context, String.valueOf(context.getResources().getText(R.string.minimunFiveMinuteRequire)));
                        }
                    } else {
                        Global.showToast(context, "Please enter Time");
                    }
                } else {
                    Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(context, MyWallpaperService.class));
                    context.startActivity(i);
                    Global.showToast(context, String.valueOf(context.getResources().getText(R.string.saveChanges)));
                    isvalidate = true;
                }
            } else {
                Global.showToast(context, String.valueOf(context.getResources().getText(R.string.setWallpaperTime)));
            }

        }

        return isvalidate;

    }


    /**
     * Compresses the bitmap into memory at the given format and quality, then Base64-encodes the
     * bytes. decodeBase64 uses the same DEFAULT flag, so it reads this output back.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Invalid Base64 input makes decode throw IllegalArgumentException, and BitmapFactory returns
     * null when the decoded bytes are not an image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Converts a count in a named unit to milliseconds. The L suffix makes the multiplication use
     * long arithmetic, so large results do not overflow int. For example, "weeks" with "4" gives
     * 4*7*24*60*60*1000 = 2419200000, which is beyond int range. An unknown unit returns 0, and a
     * non-numeric number throws NumberFormatException.
     */
    public static long getInterValTime(String time, String number) {
        long intervalTime = 0;
        if (time.equals("hours")) {
            intervalTime = Integer.parseInt(number) * 60L * 60 * 1000;
        } else if (time.equals("sec")) {
            intervalTime = Integer.parseInt(number) * 1000L;
        } else if (time.equals("minutes")) {
            intervalTime = Integer.parseInt(number) * 60L * 1000;
        } else if (time.equals("days")) {
            intervalTime = Integer.parseInt(number) * 24L * 60 * 60 * 1000;
        } else if (time.equals("weeks")) {
            intervalTime = Integer.parseInt(number) * 7L * 24 * 60 * 60 * 1000;
        }
        return intervalTime;
    }

    /**
     * Opens the file twice. The first pass only reads the dimensions into o, and the second
     * decodes the full image because inSampleSize is 1. It returns null on an IOException,
     * including FileNotFoundException, or when the file is not an image.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = 1;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
            Log.e("wallpaper", "Unable to decode file", e);
        }
        return b;
    }


    /************************************
     * Set Current WallPaper Background Task
     **********************************/
    public static class SetWallpaperTask extends AsyncTask<String, String, String> {

        /**
         * doInBackground writes these fields and onPostExecute reads them, and AsyncTask runs the
         * two in that order.
         */
        Context c;
        WallpaperManager wallpaperManager;
        Bitmap bitmap, bitmap2;

        public SetWallpaperTask(Context context) {
            c = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts, and onPostExecute
            // dismisses the dialog.
            Global.showProgressDialog(c);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any exception here leaves bitmap null and is only printed. The returned string is
            // ignored by onPostExecute.
            try {
                wallpaperManager = WallpaperManager.getInstance(c);
                String encoded = Global.getPreference(Constant.Image, "");
                bitmap = decodeBase64(encoded);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before setBitmap, and the toast is shown only once the bitmap
            // was set.
            Global.dismissProgressDialog();
            try {
                // A null bitmap means decoding failed, so nothing is applied and no toast appears.
                // setBitmap runs on the main thread here, and an IOException from it is only
                // printed.
                if (bitmap != null){
                    wallpaperManager.setBitmap(bitmap);
                    Global.showToast(c, String.valueOf(c.getResources().getText(R.string.startServiceMsg)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
