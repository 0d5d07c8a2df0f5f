/*
 * Defines the app's SQLite schema of four one-column tables. Its static helpers either run a raw
 * query and return the first column of each row, or insert rows holding one value each. Which
 * database they touch is decided by lastConnect alone, so constructing another DBConnect with a
 * different name redirects every later helper call.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import common.Constant;

/**
 * Opens the app's database and creates its four tables. The static helpers work on the database of
 * the DBConnect made last, which Global makes before every call.
 */
public class DBConnect extends SQLiteOpenHelper {

    /**
     * Null until the first constructor call, so a helper called before then fails with a
     * NullPointerException.
     */
    private static DBConnect lastConnect;

    public DBConnect(Context context, String name) {
        // Schema version 1; a null cursor factory means the platform's default cursors.
        super(context, name, null, 1);
        lastConnect = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. Table and column names come from
        // Constant, except selected_id and image, which the insert helpers below repeat literally
        // and must keep matching.
        db.execSQL("create table " + Constant.TABLE_NAME + " (" + Constant.IMAGE_PATH + " text)");
        db.execSQL("create table " + Constant.RESTORE_TABLE + " (" + Constant.IMAGES + " text)");
        db.execSQL("create table " + Constant.SELECTED_IDS + " (selected_id integer)");
        db.execSQL("create table " + Constant.FavImage + " (image text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads column 0 of each row as text, in the query's order; a query with no rows gives an
     * empty list.
     */
    public static ArrayList<String> fetchAllRows(String query) {
        ArrayList<String> rows = new ArrayList<>();
        Cursor cursor = lastConnect.getWritableDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    /**
     * Same as fetchAllRows, but reads column 0 as an int.
     */
    public static ArrayList<Integer> fetchSelectedIDsRows(String query) {
        ArrayList<Integer> rows = new ArrayList<>();
        Cursor cursor = lastConnect.getWritableDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getInt(0));
        }
        cursor.close();
        return rows;
    }

    /**
     * Same rows and order as fetchAllRows.
     */
    public static ArrayList<String> fetchfavlist(String query) {
        return fetchAllRows(query);
    }

    /**
     * Inserts one row per value inside a single transaction; if anything throws before
     * setTransactionSuccessful, endTransaction rolls back the whole batch. An empty list commits
     * nothing.
     */
    public static void insertBatch(String table, ArrayList<String> values, String column) {
        SQLiteDatabase db = lastConnect.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String value : values) {
                ContentValues row = new ContentValues();
                row.put(column, value);
                db.insert(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each id becomes its own row in the selected_id column. These inserts run without a
     * surrounding transaction, so each one commits separately.
     */
    public static void insertSelectedIds(String table, ArrayList<Integer> ids) {
        SQLiteDatabase db = lastConnect.getWritableDatabase();
        for (Integer id : ids) {
            ContentValues row = new ContentValues();
            row.put("selected_id", id);
            db.insert(table, null, row);
        }
    }

    /**
     * Adds a single row holding image in the image column.
     */
    public static void insertfavimage(String table, String image) {
        ContentValues row = new ContentValues();
        row.put("image", image);
        lastConnect.getWritableDatabase().insert(table, null, row);
    }
}
