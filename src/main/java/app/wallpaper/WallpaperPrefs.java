/*
 * Stores and reads one wallpaper URI string under the preference key "w1", with both methods using
 * the same SharedPrefs preferences.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class WallpaperPrefs {

    public static String getWallpaper(Context con) {
        SharedPreferences p = SharedPrefs.getPreferences(con);
        // Returns SavedWallpapers.BUNDLED until setWallpaper has stored a value.
        return p.getString("w1", SavedWallpapers.BUNDLED);
    }

    public static void setWallpaper(Context con, String uri) {
        SharedPreferences p = SharedPrefs.getPreferences(con);
        SharedPreferences.Editor e = p.edit();
        e.putString("w1", uri);
        // apply saves to disk in the background, but a later getWallpaper call still sees the new
        // value at once.
        e.apply();
    }
}
