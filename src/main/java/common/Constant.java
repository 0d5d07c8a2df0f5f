/*
 * Holds the string keys, table and column names, request codes and Drive request pieces that the
 * rest of the program looks up by name, so code that writes a preference or table and code that
 * reads it agree on the same spelling. The final members are compile-time constants. The non-final
 * static strings can be reassigned at run time, so readers get whatever value was last stored in
 * them.
 */
package common;

public class Constant {
    public static final String IS_FIRST_TIME = "is_first_time";
    public static final String IS_AUTOMATIC_DELAY = "IS_AUTOMATIC_DELAY";
    public static final String DELAY_TIME_NUMBER = "DELAY_TIME_NUMBER";
    /**
     * TABLE_NAME and RESTORE_TABLE are cleared and refilled by Global's insert methods, and Global
     * also passes SELECTED_IDS as a table name in its delete and insert statements.
     */
    public static final String TABLE_NAME = "images";
    public static final String RESTORE_TABLE = "restoreImages";
    public static final String SELECTED_IDS = "selectedIDs";
    /**
     * IMAGES is the column Global fills for RESTORE_TABLE rows, and IMAGE_PATH is the column it
     * fills for TABLE_NAME rows, as its two batch inserts pair them.
     */
    public static final String IMAGES = "path";
    public static final String IMAGE_PATH = "image_path";
    public static final String IS_GALLERY_CHOOSE = "isGalleryChoose";
    public static final String IS_DIRECTORY_CHOOSE = "isDirectoryChoose";
    public static final String HOME_SCREEN_WALLPAPER = "HOME_SCREEN_WALLPAPER";
    public static final String IS_FAVOURITEPIC = "IS_FAVOURITEPIC";
    public static final String ISLIKE = "ISLIKE";
    public static final String IS_WIDGET_FIRST = "IS_WIDGET_FIRST";
    public static final String SCREEN_ON = "SCREEN_ON";
    public static final String IS_FIRST_LAUNCH = "isFirstLaunch";
    public static final String SPINNER_INTERVAL_TYPE_POSTION = "SPINNER_INTERVAL_TYPE_POSTION";
    public static final String SPINNER_INTERVAL_TYPE_NAME = "SPINNER_INTERVAL_TYPE_NAME";
    public static final String IS_TIME_DELAY_CURRENT_WALLPAPER = "IS_TIME_DELAY_CURRENT_WALLPAPER";
    public static final String IS_ADDED = "IS_ADDED";
    /**
     * Global.isValidate reads this key as a long and requires at least 60000, which matches the
     * millisecond values that Global.getInterValTime produces.
     */
    public static final String INTERVAL_TIME = "interval_time";
    public static String IS_USER_SUBSCRIPTION = "IS_SUBSCRIBE_USER";
    public static String IS_LOCK_SCREEN_DELAY = "isLockScreenDelay";
    public static String HOME_SCREEN_WALLPAPER_NOGUT = "HomeScreenWallpaperNogut";
    public static String IsAdded = "isAdded";
    public static String GalleryArrayAdded = "GalleryArrayAdded";
    public static String CurrentImageIndex = "CurrentImageIndex";
    public static String IsPreviousAdded = "IsPreviousAdded";
    public static String IsPreviousArrayAdded = "IsPreviousArrayAdded";
    public static String CurrentWallpaperSetForTime = "CurrentWallpaperSetForTime";
    public static String Image = "image";
    public static String First = "first";
    public static String Array = "Array'";
    public static String StartNew = "StartNew";
    public static String Count = "Count";
    public static String FavImage = "favourite_images";
    public static String StartWidget = "StartWidget";
    /**
     * Request codes 1000 to 1003 differ from each other, so a result callback can tell the four
     * flows apart by the code it receives.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1000;
    public static final int REQUEST_AUTHORIZATION = 1001;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    public static final int REQ_SIGN_IN_REQUIRED = 1003;
    public static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * The oauth2: prefix is followed by space-separated scopes, and the last one asks only for
     * read access to Drive photos.
     */
    public static final String GPHOTOS_SCOPE = "oauth2:profile email https://www.googleapis.com/auth/drive.photos.readonly";
    public static String URL_EXTN_API_KEY = "&key=YOUR_API_KEY";
    /**
     * These pieces are concatenated into request URLs. URL_FILES already carries a query string,
     * so the fields and key extensions start with an ampersand. URL_FILE_EXTN starts with a
     * question mark because it is appended to a bare file link.
     */
    public static String URL_FILES = "https://www.googleapis.com/drive/v2/files?spaces=photos";
    public static String URL_FILES_FIELDS = "&fields=items(mimeType,selfLink,thumbnailLink,title),nextLink";
    public static String URL_FILE_EXTN = "?alt=media";
    public static String HEADER_NAME_AUTH = "Authorization";
    /**
     * The trailing space lets a token be appended directly to build the Authorization header
     * value.
     */
    public static String HEADER_AUTH_VAL_PRFX = "Bearer ";
    /**
     * Field names in the Drive files listing: items holds the entries, nextLink leads to the next
     * page, and each entry carries selfLink, title, thumbnailLink and mimeType.
     */
    public static String JSON_FIELD_ITEMS = "items";
    public static String JSON_FIELD_NEXT_LINK = "nextLink";
    public static String JSON_FIELD_SELF_LINK = "selfLink";
    public static String JSON_FIELD_TITLE = "title";
    public static String JSON_FIELD_THUMBNAIL = "thumbnailLink";
    public static String JSON_FIELD_MIME_TYPE = "mimeType";
    public static String JSON_FIELD_MIME_IMG = "image";
    public static String WidgetInfo = "WidgetInfo";
    /**
     * Global opens a new DBConnect on this SQLite file in each of its database methods.
     */
    public static final String DATABASE_NAME = "MyWallpaperChanger.sqlite";
}
