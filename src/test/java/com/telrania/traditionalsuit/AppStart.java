package com.telrania.traditionalsuit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app: the content server, then MainActivity under Robolectric, and saves a picture of
 * the start screen to start-screen.png in the build directory (target/). Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ContentServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits, with the clock moving, for the more-apps icons and the promo icon, then lets Picasso's fade end.
        RecyclerView grid = activity.findViewById(R.id.rv_banner);
        ImageView promo = activity.findViewById(R.id.image_ad);
        Bitmap spinner = BitmapFactory.decodeResource(activity.getResources(), R.drawable.progspin);
        TestUtil.waitFor(() -> {
            boolean shown = grid.getChildCount() == 3 && showsIcon(promo, spinner);
            for (int i = 0; i < grid.getChildCount(); i++) {
                shown &= showsIcon(grid.getChildAt(i).findViewById(R.id.ivExit), spinner);
            }
            return shown;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File(System.getProperty("buildDirectory", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved to " + file.getAbsolutePath());
    }

    private static boolean showsIcon(ImageView view, Bitmap spinner) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && !((BitmapDrawable) drawable).getBitmap().sameAs(spinner);
    }
}
