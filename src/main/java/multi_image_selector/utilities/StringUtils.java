/*
 * Extracts the final segment of a slash-separated path.
 */
package multi_image_selector.utilities;

public class StringUtils {
    public static String getLastPathSegment(String content){
        if (content == null || content.length() == 0)
            return "";
        String[] parts = content.split("/");
        // Trailing empty parts are dropped by split, so "a/b/" gives "b" and "/" gives an empty
        // array, hence "".
        return parts.length > 0 ? parts[parts.length-1] : "";
    }
}
