/*
 * Keeps the user's wallpaper list as newline-joined names in one preference. The list always
 * starts with the bundled video's resource URI, which is never stored.
 */
package app.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rallarel.wallpaper.anime.girl.R;

/**
 * The wallpapers the user has: the bundled one, then each unlocked name in the order it was
 * unlocked (stored under "s1"). An unlocked name's video is downloaded to getVideoPath.
 */
public class SavedWallpapers {
    public static final String BUNDLED = "android.resource://rallarel.wallpaper.anime.girl/" + R.raw.wallpaper;

    public static List<String> load(Context context) {
        List<String> saved = new ArrayList<>();
        saved.add(BUNDLED);
        String names = SharedPrefs.getPreferences(context).getString("s1", "");
        // An empty string would split into one empty name, so it is skipped.
        if (!names.isEmpty()) saved.addAll(Arrays.asList(names.split("\n")));
        return saved;
    }

    public static void add(Context context, String name) {
        List<String> saved = load(context);
        // Adding a name that is already present changes nothing.
        if (saved.contains(name)) return;
        saved.add(name);
        // Drops the bundled entry at index 0 before joining: for example, [BUNDLED, a, b] stores a
        // and b joined by one newline.
        SharedPrefs.getPreferences(context).edit().putString("s1", TextUtils.join("\n", saved.subList(1, saved.size()))).apply();
    }

    public static String getVideoPath(Context context, String file) {
        return context.getFilesDir().getPath() + "/videos/" + file;
    }
}
