package android.app.wallpaper;

/** Test host: Robolectric's wallpaper shadow names this sdk-36 class, which android-all 15 lacks. */
public class WallpaperDescription {
}
