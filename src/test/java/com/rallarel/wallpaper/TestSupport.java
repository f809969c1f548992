/*
 * Base class for the screen tests. Before each test it serves stubs/server on port 8765 and takes
 * the application context, and after each test it resets Glide and stops the server. Its helpers
 * drive the main looper until a condition holds, find a pager page's view, and put the catalog or
 * cached images in place without going through the network.
 */
package com.rallarel.wallpaper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.StorageUtils;
import app.wallpaper.SharedPrefs;
import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Each test runs against the content server stand-in, serving stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    /**
     * The Robolectric application, replaced for every test.
     */
    protected Context context;
    /**
     * Tests may stop this themselves to imitate an unreachable server; the second stop in
     * stopServer() follows that.
     */
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The port has to match the localhost:8765 URLs that the stub catalog and the tests use.
        server = ContentServer.start(new File("stubs/server"), 8765);
    }

    @After
    public void stopServer() {
        // Shuts down the Glide singleton, so that its requests and caches do not carry into the
        // next test.
        Glide.tearDown();
        server.stop(0);
    }

    /** Runs the main looper's due tasks until done holds, for up to ten seconds of real time. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms each, which is about ten seconds; background threads such as
        // downloads get time to finish during the sleeps.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs once more even when done held from the start, so tasks posted by the last check
        // also run; a timeout is not reported here.
        shadowOf(getMainLooper()).idle();
    }

    /** The view of a pager's page, or null while the page is not made. */
    public static View page(FragmentActivity activity, int position) {
        // FragmentStateAdapter tags each fragment "f" followed by its item id, which equals the
        // position when item ids are left at their defaults.
        androidx.fragment.app.Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page == null ? null : page.getView();
    }

    /** Stores the server's catalog, as ScanTask does. */
    protected void storeCatalog() throws Exception {
        String catalog = new String(Files.readAllBytes(new File("stubs/server/wallpapers.json").toPath()), "UTF-8");
        // commit() writes synchronously, so an activity started right after this already sees the
        // catalog.
        SharedPrefs.getPreferences(context).edit().putString("j31", catalog).commit();
    }

    /** Puts a server file (such as previews/sky1.webp) into the image cache. */
    protected void cache(String path) throws Exception {
        // The cached file takes only the last path segment of the server path, so
        // previews/sky1.webp becomes sky1.webp in the thumbnail directory.
        File to = new File(StorageUtils.getThumbDirectory(context), new File(path).getName());
        to.getParentFile().mkdirs();
        // Replaces any existing file, so repeated calls do not fail.
        Files.copy(new File("stubs/server", path).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
