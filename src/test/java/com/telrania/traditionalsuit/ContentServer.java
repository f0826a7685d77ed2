package com.telrania.traditionalsuit;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.Socket;

/** Starts the content server stand-in (stubs/content-server) at the address the app's settings name. */
public final class ContentServer {
    private static Process sProcess;

    private ContentServer() {
    }

    /** Starts the server once per test run and registers Picasso's and Facebook's providers, which Robolectric does not start. */
    public static synchronized void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.telrania.traditionalsuit.com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.telrania.traditionalsuit.FacebookInitProvider");
        int port = Uri.parse(RuntimeEnvironment.getApplication()
                .getString(R.string.parse_server_url)).getPort();
        if (isUp(port)) {
            return;
        }
        sProcess = new ProcessBuilder("python3", "stubs/content-server/server.py", "--port", String.valueOf(port))
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(sProcess::destroy));
        for (int i = 0; i < 100 && !isUp(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isUp(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
