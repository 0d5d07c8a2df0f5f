package com.brateno.mywallpaperchanger;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWallpaperManager;

/** Test host shadows that Robolectric lacks (see robolectric.properties). */
public class HostShadows {

    /** No native libraries load under Robolectric. */
    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        @Implementation
        public static void init(Context context, int flags) {
        }
    }

    /** The system wallpaper as the drawable that was set last. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperWithDrawable extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(bitmap);
        }
    }

    /** An update for a provider goes to each of its placed widgets, as the system does. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetsByProvider extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
