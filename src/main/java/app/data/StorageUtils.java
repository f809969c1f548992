/*
 * Builds the server and cache locations for wallpapers and previews, and moves bytes from the
 * network to disk or memory. download and ScanTask share one copy loop. download writes to a .part
 * sibling and renames it into place. ScanTask fetches the JSON catalog off the main thread and
 * stores it in the app preferences, where WallpaperRepository reads it.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.wallpaper.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import rallarel.wallpaper.anime.girl.R;

/**
 * Where the content lives: the server's wallpapers/ and previews/ folders, and the local cache
 * folder for their images.
 */
public class StorageUtils {

    public static String getWallpaperPath(Context context) {
        // The wallpaper_server string is used as a plain prefix, so it must end in a slash for the
        // folder name to join correctly.
        return context.getString(R.string.wallpaper_server) + "wallpapers/";
    }

    public static String getPreviewPath(Context context) {
        return context.getString(R.string.wallpaper_server) + "previews/";
    }

    public static String getThumbDirectory(Context context) {
        return context.getCacheDir().getPath() + "/thumbs/";
    }

    /** Copies url into file; a partial download never stands under the file's name. */
    public static void download(String url, File file) throws IOException {
        file.getParentFile().mkdirs();
        // Bytes go to the .part file first, and only a complete copy is renamed to the real name,
        // so an existing file under that name is always a whole one.
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            copy(in, out);
        }
        // The try block has already closed both streams when the rename runs.
        if (!part.renameTo(file)) throw new IOException("cannot write " + file);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read reports the end of the stream with -1.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    /**
     * Downloads the catalog, wallpapers.json, and stores its text under "j31". A failed download
     * stores nothing.
     */
    public static class ScanTask extends AsyncTask<Void, Void, String> {
        private final Context context;

        public ScanTask(Activity activity) {
            // Keeps the application context rather than the activity, so the running task holds no
            // reference to the screen.
            context = activity.getApplicationContext();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try (InputStream in = new URL(context.getString(R.string.wallpaper_server) + "wallpapers.json").openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String catalog) {
            if (catalog != null) {
                SharedPrefs.getPreferences(context).edit().putString("j31", catalog).apply();
            }
        }
    }
}
