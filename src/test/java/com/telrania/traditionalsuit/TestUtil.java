package com.telrania.traditionalsuit;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrania.traditionalsuit.activities.CategoriesActivity;
import com.telrania.traditionalsuit.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test helpers: a photo to edit, waiting for work on other threads, touches, pixels and saves. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Writes a 400x600 PNG of coloured shapes (sky, a skin-toned face, a red body) and returns its path. */
    public static String photo(Context context) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(90, 160, 230));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(205, 150, 120));
        canvas.drawCircle(200, 200, 110, paint);
        paint.setColor(Color.rgb(200, 30, 40));
        canvas.drawRect(80, 330, 320, 600, paint);
        File file = new File(context.getCacheDir(), "photo_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Runs the main looper with its clock moving (Picasso hands over its answers 200 ms late) until
     * the condition holds, or fails after 20 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 20 s");
            }
            Thread.sleep(25);
        }
    }

    /** Runs the main looper with its clock moved on by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The paths that the done broadcasts carry, in the order they are sent. */
    public static List<String> donePaths(Context context) {
        List<String> paths = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                paths.add(intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH));
            }
        }, new IntentFilter(CategoriesActivity.ACTION_NOTIFY_DONE));
        return paths;
    }

    /** The colour at (x, y) of the view drawn as it stands. */
    public static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
