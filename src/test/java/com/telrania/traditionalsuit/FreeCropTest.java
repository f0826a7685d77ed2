/*
 * Runs the free-crop screen through one scenario under native graphics: the instruction overlay,
 * flip, quarter turn, outline drawing, reset, edge blur, and the crop that opens the erase screen.
 * A green square painted into the photo's top-left corner shows where the image ends up after each
 * flip or turn. shot() draws the FreeCropView into a bitmap for those checks. The outline comes
 * from drawOutline. The crop file handed to the erase screen is decoded and compared with the last
 * preview, so the feathering seen on screen and the feathering saved must agree.
 */
package com.telrania.traditionalsuit;

import static com.telrania.traditionalsuit.TestUtil.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.telrania.traditionalsuit.activities.EraseCropActivity;
import com.telrania.traditionalsuit.activities.FreeCropActivity;
import com.telrania.traditionalsuit.activities.MainActivity;
import com.telrania.traditionalsuit.view.FreeCropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCropTest {
    /**
     * Compared by exact equality, so the mark has to survive saving and drawing unchanged; PNG at
     * quality 100 is lossless.
     */
    private static final int GREEN = Color.rgb(0, 200, 0);

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    /** The test photo with a green mark in its top-left corner, so flips and turns can be seen. */
    private static String markedPhoto(Context context) throws Exception {
        String path = TestUtil.photo(context);
        // Decoded bitmaps are immutable by default, so the mark is drawn on a mutable ARGB_8888
        // copy.
        Bitmap bitmap = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(GREEN);
        new Canvas(bitmap).drawRect(0, 0, 80, 80, paint);
        // Written back over the same file TestUtil.photo returned, so the screen loads the marked
        // version.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    private static Bitmap shot(View view) {
        // Idling the main looper first runs pending work from the last click or seek change, so
        // the drawing reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap has the view's own size, so every coordinate the test reads is a view
        // coordinate.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the closed outline (60,60)-(260,150) with the finger. */
    private static void drawOutline(View view) {
        // The rectangle is 200 px wide and 90 px tall, centred at (160, 105), the point the crop
        // test reads as its centre.
        touch(view, MotionEvent.ACTION_DOWN, 60, 60);
        touch(view, MotionEvent.ACTION_MOVE, 260, 60);
        touch(view, MotionEvent.ACTION_MOVE, 260, 150);
        touch(view, MotionEvent.ACTION_MOVE, 60, 150);
        touch(view, MotionEvent.ACTION_UP, 60, 150);
    }

    @Test
    public void flipRotateResetOutlineBlurAndCropOpenTheEraseScreenWithTheCrop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FreeCropActivity activity = Robolectric.buildActivity(FreeCropActivity.class,
                new Intent(context, FreeCropActivity.class)
                        .putExtra(MainActivity.EXTRA_IMAGE_PATH, markedPhoto(context))).setup().get();
        // The overlay is closed first, so the later clicks do not land on it.
        activity.findViewById(R.id.image_instruction).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.image_instruction).getVisibility());
        FreeCropView fcv = activity.findViewById(R.id.fcv);
        Bitmap before = shot(fcv);
        // (5, 5) lies inside the 80 px mark before any change.
        assertEquals(GREEN, before.getPixel(5, 5));

        activity.findViewById(R.id.ll_flip).performClick();
        Bitmap flipped = shot(fcv);
        // After a horizontal flip the mark sits at the top right, five pixels in from the edge,
        // and no longer at the left.
        assertEquals(GREEN, flipped.getPixel(flipped.getWidth() - 5, 5));
        assertFalse(GREEN == flipped.getPixel(5, 5));

        // Turning a quarter reloads the photo (dropping the flip): landscape, mark at the top right.
        activity.findViewById(R.id.ll_rotate).performClick();
        Bitmap turned = shot(fcv);
        // The view's shape follows the turned photo, so a quarter turn of the portrait photo makes
        // it wider than tall.
        assertTrue(turned.getWidth() > turned.getHeight());
        assertEquals(GREEN, turned.getPixel(turned.getWidth() - 5, 5));

        drawOutline(fcv);
        // An outline marks the image as cropped and reset clears that mark, so the outline is
        // drawn again before blurring.
        assertTrue(fcv.isImageCropped());
        activity.findViewById(R.id.ll_reset).performClick();
        assertFalse(fcv.isImageCropped());

        drawOutline(fcv);
        activity.findViewById(R.id.ll_blur).performClick();
        SeekBar sbBlur = activity.findViewById(R.id.sb_blur);
        assertEquals(View.VISIBLE, sbBlur.getVisibility());
        // (90, 105) lies 30 px inside the outline's left edge at x = 60. The test expects a strong
        // feather to reach that far and lower its alpha more than a weak one does.
        sbBlur.setProgress(80);
        int alphaSoft = Color.alpha(shot(fcv).getPixel(90, 105));
        sbBlur.setProgress(10);
        // This preview at blur 10 is kept for comparison with the saved crop at the end.
        Bitmap preview = shot(fcv);
        int alphaSharp = Color.alpha(preview.getPixel(90, 105));
        assertTrue(alphaSoft + " < " + alphaSharp, alphaSoft < alphaSharp);

        activity.findViewById(R.id.ll_crop).performClick();
        // The crop is produced asynchronously; the activity finishing marks that the erase screen
        // has been started.
        TestUtil.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EraseCropActivity.class.getName(), next.getComponent().getClassName());
        Bitmap crop = BitmapFactory.decodeFile(next.getStringExtra(MainActivity.EXTRA_IMAGE_PATH));
        assertNotNull(crop);
        // The crop keeps the full size of the turned image; only the alpha outside the outline
        // changes.
        assertEquals(turned.getWidth(), crop.getWidth());
        assertEquals(turned.getHeight(), crop.getHeight());
        // (5, 5) and (300, 200) both lie outside the rectangle from 60 to 260 across and 60 to 150
        // down.
        assertEquals(0, Color.alpha(crop.getPixel(5, 5)));
        assertEquals(0, Color.alpha(crop.getPixel(300, 200)));
        int centre = crop.getPixel(160, 105);
        assertTrue(Color.alpha(centre) > 0);
        // (60, 105) is on the outline's left edge, where the feathering leaves it less opaque than
        // the centre.
        assertTrue(Color.alpha(crop.getPixel(60, 105)) < Color.alpha(centre));
        // The crop's feathered edge is the one the preview showed.
        assertEquals(Color.alpha(preview.getPixel(60, 105)), Color.alpha(crop.getPixel(60, 105)), 2);
    }
}
