/*
 * Opens the private preferences file named wallpaper, which every part of the app reads and
 * writes.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preferences file. */
public class SharedPrefs {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
    }
}
