/*
 * Checks the sizes BitmapResizer returns for files and resources against given bounds, and where
 * SaveBitmapTask writes and when it picks a new file. png writes a solid red PNG of the given size
 * to the cache dir, and assertSize compares width and height as one string. save starts the task
 * and polls until its callback hands back the path, and the last test uses it to follow one saved
 * file through overwriting and deletion.
 */
package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer;
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** BitmapResizer's bounds, and where SaveBitmapTask puts the pictures it saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapResizerTest {
    /**
     * The Robolectric application; its cache dir holds the test PNGs and the missing file.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    private String png(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Named by size, so a second call with the same size overwrites the earlier file.
        File file = new File(mContext.getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // One string comparison shows both sides at once, e.g. expected 213x160 but was 216x162.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void largerImagesShrinkToFitInsideTheBoundsKeepingTheirShape() throws Exception {
        BitmapResizer resizer = new BitmapResizer();
        // Decoded at half size (400x300) first, then scaled down by the tighter side.
        assertSize(213, 160, resizer.resizeBitmap(png(800, 600), 216, 160));
        // With height 400 the width binds instead: 216 / 400 = 0.54, and 300 * 0.54 = 162.
        assertSize(216, 162, resizer.resizeBitmap(png(800, 600), 216, 400));
        // The height binds: 200 / 600 of the original gives 100x200.
        assertSize(100, 200, resizer.resizeBitmap(png(300, 600), 320, 200));
        // Exactly twice the bounds: the sampled decode already fits.
        assertSize(216, 160, resizer.resizeBitmap(png(432, 320), 216, 160));
    }

    @Test
    public void imagesWithinTheBoundsKeepTheirSize() throws Exception {
        BitmapResizer resizer = new BitmapResizer();
        assertSize(100, 50, resizer.resizeBitmap(png(100, 50), 500, 500));
        assertSize(100, 50, resizer.resizeBitmap(png(100, 50), 100, 50));
        // A resource smaller than the bounds, 216x300 here, also keeps its size.
        assertSize(216, 300, resizer.resizeBitmap(mContext.getResources(), R.drawable.image_background17, 1000, 1000));
    }

    @Test
    public void resourcesAreFittedLikeFilesAndUnreadableFilesThrow() {
        BitmapResizer resizer = new BitmapResizer();
        // The same resource into 108x100: 100 / 300 is tighter than 108 / 216, so 216x300 becomes
        // 72x100.
        assertSize(72, 100, resizer.resizeBitmap(mContext.getResources(), R.drawable.image_background17, 108, 100));
        // An unreadable path ends in a NullPointerException from the resizer instead of a result.
        assertThrows(NullPointerException.class, () -> resizer.resizeBitmap(
                new File(mContext.getCacheDir(), "missing.png").getAbsolutePath(), 100, 100));
    }

    private static String save(Activity activity, Bitmap bitmap) throws InterruptedException {
        String[] path = new String[1];
        // The callback writes into a one-slot array because a lambda can only capture effectively
        // final locals.
        new SaveBitmapTask(activity, p -> path[0] = p).execute(bitmap);
        TestUtil.waitFor(() -> path[0] != null);
        return path[0];
    }

    @Test
    public void saveBitmapTaskReusesItsFileUntilItIsDeleted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap red = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        String first = save(activity, red);
        // Saved files go to a Traditional Suits folder in the app's files dir, with names ending
        // in Image.png.
        assertEquals(new File(activity.getFilesDir(), "Traditional Suits").getAbsolutePath(),
                new File(first).getParent());
        assertTrue(first.endsWith("Image.png"));
        assertEquals(Color.RED, BitmapFactory.decodeFile(first).getPixel(10, 10));

        Bitmap blue = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // While the file exists a second save returns the same path and overwrites it, so blue
        // replaces red.
        assertEquals(first, save(activity, blue));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(first).getPixel(10, 10));

        // Once the file is deleted the next save picks a new path, and that new path is then
        // reused in turn.
        assertTrue(new File(first).delete());
        String second = save(activity, red);
        assertNotEquals(first, second);
        assertEquals(Color.RED, BitmapFactory.decodeFile(second).getPixel(10, 10));
        assertEquals(second, save(activity, blue));
    }
}
