package com.rallarel.wallpaper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The content server stand-in, and waiting on the main looper for work done on other threads. */
public class TestSupport {

    public static HttpServer startServer() throws IOException {
        return ContentServer.start(new File("stubs/server"), 8765);
    }

    /** Runs the main looper's due tasks until done holds, for up to ten seconds of real time. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }
}
