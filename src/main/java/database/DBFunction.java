/*
 * Reads image paths, restore paths, selected IDs and favourites, each through a fixed SELECT
 * passed to a DBConnect helper; every method is static synchronized, so calls from different
 * threads run one at a time.
 */
package database;

import java.util.ArrayList;

public class DBFunction {
    public static synchronized ArrayList<String> getImagesArrayData() {

        return DBConnect.fetchAllRows("SELECT image_path FROM  images");

    }

    public static synchronized ArrayList<String> getRestoreImages() {

        return DBConnect.fetchAllRows("SELECT path FROM  restoreImages");

    }

    /**
     * Unlike the other queries, this one uses a separate fetch helper and yields Integer IDs
     * rather than strings.
     */
    public static synchronized ArrayList<Integer> getSelectedIds() {

        return DBConnect.fetchSelectedIDsRows("SELECT selected_id FROM selectedIDs");

    }

    public static synchronized ArrayList<String> getFavList() {

        return DBConnect.fetchfavlist("SELECT image FROM favourite_images");

    }
}
