package database;

import java.util.ArrayList;

/**
 * Each read is a whole-table fetch with no filter or order, and every method is synchronized on
 * the class, so only one of these reads runs at a time.
 */
public class DBFunction {
    public static synchronized ArrayList<String> getImagesArrayData() {

        ArrayList<String> arrRecords = new ArrayList<>();
        String queryStmt = "SELECT image_path FROM  images";
        // The query has no format arguments, so String.format returns it unchanged apart from any
        // percent sequences.
        String strQuery = String.format(queryStmt);
        // The empty list made above is discarded; callers get whatever DBConnect returns.
        arrRecords = DBConnect.fetchAllRows(strQuery);
        return arrRecords;

    }

    public static synchronized ArrayList<String> getRestoreImages() {

        ArrayList<String> arrRecords = new ArrayList<>();
        String queryStmt = "SELECT path FROM  restoreImages";
        String strQuery = String.format(queryStmt);
        arrRecords = DBConnect.fetchAllRows(strQuery);
        return arrRecords;

    }

    public static synchronized ArrayList<Integer> getSelectedIds() {

        ArrayList<Integer> arrRecords = new ArrayList<>();
        String queryStmt = "SELECT selected_id FROM selectedIDs";
        String strQuery = String.format(queryStmt);
        // Ids go through a separate fetch helper because they come back as Integer, not String.
        arrRecords = DBConnect.fetchSelectedIDsRows(strQuery);
        return arrRecords;

    }

    public static synchronized ArrayList<String> getFavList() {

        ArrayList<String> arrRecords = new ArrayList<>();
        String queryStmt = "SELECT image FROM favourite_images";
        String strQuery = String.format(queryStmt);
        arrRecords = DBConnect.fetchfavlist(strQuery);
        return arrRecords;

    }
}
