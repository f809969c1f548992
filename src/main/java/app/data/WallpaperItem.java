/*
 * Holds one pager entry's texts and the list of wallpaper names or paths it shows; the constructor
 * sets every public field.
 */
package app.data;

import java.util.List;

/**
 * One pager entry: a category from the catalog, or the saved wallpapers. fileName names the
 * category's still and video on the server; images are the names of its wallpapers.
 */
public class WallpaperItem {
    public String title, quote, fileName;
    public List<String> images;

    public WallpaperItem(String title, String quote, String fileName, List<String> images) {
        this.title = title;
        this.quote = quote;
        this.fileName = fileName;
        this.images = images;
    }
}
