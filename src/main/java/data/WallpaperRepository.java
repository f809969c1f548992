/*
 * Builds the pager's entries from stored data. getDefaultWallpaper wraps the saved list in an
 * entry whose fileName is the bundled URI. loadWallpapers parses the stored catalog into one entry
 * per category, in array order. The catalog is a JSON array of objects, each with a title, a
 * quote, a file and an images array of names.
 */
package data;

import android.content.Context;

import app.data.WallpaperItem;
import app.wallpaper.SavedWallpapers;
import app.wallpaper.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager's entries: the saved wallpapers, and the categories of the catalog that ScanTask
 * stored under "j31".
 */
public class WallpaperRepository {

    public static WallpaperItem getDefaultWallpaper(Context context) {
        return new WallpaperItem("Saved", "Your wallpapers", SavedWallpapers.BUNDLED, SavedWallpapers.load(context));
    }

    /** Null while no catalog is stored, or when it cannot be read. */
    public static List<WallpaperItem> loadWallpapers(Context context) {
        String catalog = SharedPrefs.getPreferences(context).getString("j31", null);
        // Null means no catalog is stored yet; an empty stored array returns an empty list
        // instead.
        if (catalog == null) return null;
        try {
            JSONArray categories = new JSONArray(catalog);
            List<WallpaperItem> items = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                JSONArray images = category.getJSONArray("images");
                List<String> names = new ArrayList<>();
                for (int j = 0; j < images.length(); j++) names.add(images.getString(j));
                items.add(new WallpaperItem(category.getString("title"), category.getString("quote"), category.getString("file"), names));
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isConfigured(Context context) {
        // True once any catalog text is stored, even one that does not parse.
        return SharedPrefs.getPreferences(context).contains("j31");
    }
}
