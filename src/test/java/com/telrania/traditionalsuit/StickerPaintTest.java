/*
 * Checks StickerPaintActivity end to end on a generated 200x200 sticker: colour picks, strokes,
 * undo and redo, single and multi mode, and the saved result. sticker writes the test image to the
 * cache directory, and its path goes in as the image extra. click and pickColour press a view and
 * then let the main looper run 100 ms, so the change is drawn before pixels are read. stroke sends
 * a down at x 0 and a move and up at the view's width, giving one horizontal line at height y.
 * Done must finish with RESULT_OK and a path to a picture whose transparent pixels stayed
 * untouched.
 */
package com.telrania.traditionalsuit;

import static com.telrania.traditionalsuit.TestUtil.pixel;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.MainActivity;
import com.telrania.traditionalsuit.activities.StickerPaintActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPaintTest {
    /**
     * Set in the test before click or pickColour, both of which read it.
     */
    private StickerPaintActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    /** A 200x200 sticker: a white disc of radius 70 on transparency. */
    private static String sticker(Context context) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Anti-aliased, so the rim pixels are partly transparent; the disc spans 30 to 170 on each
        // axis.
        new Canvas(bitmap).drawCircle(100, 100, 70, paint);
        File file = new File(context.getCacheDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        // Lets the main looper run for 100 ms so the click's effect reaches the view before any
        // pixel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks the brush colour at the given place of the colour list and returns it. */
    private int pickColour(int position) {
        RecyclerView rv = mActivity.findViewById(R.id.rv_hair_colors);
        // Idles first so the colour list is laid out; otherwise the view holder for the position
        // can be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only positions 0 and 1 are used: 0 is expected to be colorBrown and any other position
        // colorCoffee.
        return ContextCompat.getColor(mActivity, position == 0 ? R.color.colorBrown : R.color.colorCoffee);
    }

    /** A horizontal stroke across the whole view at height y. */
    private static void stroke(View view, float y) {
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x 0, then move and up at the far edge: one straight line across the full
            // width.
            float x = action == MotionEvent.ACTION_DOWN ? 0 : view.getWidth();
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // Returned to the pool once dispatched, since obtain hands out pooled events.
            event.recycle();
        }
    }

    @Test
    public void coloursModesUndoRedoPaintTheStickerAndDoneReturnsItsPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String stickerPath = sticker(context);
        mActivity = Robolectric.buildActivity(StickerPaintActivity.class,
                new Intent(context, StickerPaintActivity.class)
                        .putExtra(MainActivity.EXTRA_IMAGE_PATH, stickerPath)).setup().get();
        View paintView = mActivity.findViewById(R.id.sticker_paint_view);
        // The view takes the sticker's own 200x200 size, so view and bitmap coordinates coincide.
        assertEquals(200, paintView.getWidth());
        assertEquals(200, paintView.getHeight());

        click(R.id.ll_multi_mode);
        int brown = pickColour(0);
        // A brown line at y 80, inside the disc, which spans y 30 to 170.
        stroke(paintView, 80);
        int coffee = pickColour(1);
        stroke(paintView, 120);
        // The point x 100, y 120 is inside the disc, so the coffee stroke shows there.
        assertEquals(coffee, pixel(paintView, 100, 120));
        click(R.id.ll_undo);
        // Undo removes the coffee stroke, leaving the sticker's white.
        assertEquals(Color.WHITE, pixel(paintView, 100, 120));
        click(R.id.ll_redo);
        assertEquals(coffee, pixel(paintView, 100, 120));
        // Single mode shows every stroke in the current colour; multi mode gives each its own back.
        click(R.id.ll_single_mode);
        // In single mode the brown line at y 80 is redrawn in the current coffee colour.
        assertEquals(coffee, pixel(paintView, 100, 80));
        click(R.id.ll_multi_mode);
        // Back in multi mode, the first line shows its own brown again.
        assertEquals(brown, pixel(paintView, 100, 80));

        click(R.id.ll_done);
        // Saving finishes after the click returns, so the test polls until the activity is
        // finishing.
        TestUtil.waitFor(mActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(
                shadowOf(mActivity).getResultIntent().getStringExtra(MainActivity.EXTRA_IMAGE_PATH));
        Bitmap original = BitmapFactory.decodeFile(stickerPath);
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The saved picture keeps multi mode's colours: brown at y 80, coffee at y 120, and white
        // at the centre, where no stroke ran.
        assertEquals(brown, saved.getPixel(100, 80));
        assertEquals(coffee, saved.getPixel(100, 120));
        assertEquals(Color.WHITE, saved.getPixel(100, 100));
        // The strokes ran across the whole picture, but only the sticker's opaque part took paint.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (Color.alpha(original.getPixel(x, y)) == 0) {
                    // Each fully transparent source pixel must come out as 0, and the message
                    // names the pixel that failed.
                    assertEquals("(" + x + "," + y + ")", 0, saved.getPixel(x, y));
                }
            }
        }
    }
}
