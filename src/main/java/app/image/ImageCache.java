/*
 * Maps a server image path to a file in the thumbs cache folder by its last path segment, so two
 * paths that end in the same name share one file. save writes a decoded bitmap there. preload
 * fetches the raw bytes with StorageUtils.download on a background pool.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.data.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local copies of the server's images, each named after the last segment of its path in
 * StorageUtils.getThumbDirectory.
 */
public class ImageCache {

    private static File file(Context context, String path) {
        // For example, .../previews/abc.webp becomes thumbs/abc.webp. A path with no slash is used
        // whole, because lastIndexOf returns -1 and the substring starts at 0.
        return new File(StorageUtils.getThumbDirectory(context), path.substring(path.lastIndexOf('/') + 1));
    }

    public static boolean contains(Context context, String path) {
        return file(context, path).exists();
    }

    public static String getCachedPath(Context context, String path) {
        return file(context, path).getPath();
    }

    /** Stored as PNG whatever the name's extension: the loader reads the format from the data. */
    public static void save(Context context, String path, Bitmap bitmap) {
        File file = file(context, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Downloads path into the cache in the background, unless it is there already. */
    public static void preload(Context context, String path) {
        File file = file(context, path);
        // Because download renames only a finished copy, exists() is true only for a whole file.
        if (file.exists()) return;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                StorageUtils.download(path, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
