/*
 * Drives BlurActivity, opened on the test photo, through its brush, type, erase, level and
 * full-blur controls, and checks what its main frame draws or saves. setUp builds the activity and
 * waits for the first blur task's dialog to close; every later step that starts a task waits the
 * same way through awaitTask, which reads the latest dialog. shown renders rl_main to a bitmap and
 * changed counts the pixels of one column that moved by more than 40 in any channel, so each check
 * is about a single column being drawn over or left alone. Strokes and the pinch go to the frame's
 * first child through BeautyTest.drag and FramesTest.event.
 */
package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.BlurActivity;
import com.telrania.traditionalsuit.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurTest {
    /**
     * Rebuilt for each test by setUp.
     */
    private BlurActivity mActivity;
    private FrameLayout mMain;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurActivity.class)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, TestUtil.photo(RuntimeEnvironment.getApplication()));
        mActivity = Robolectric.buildActivity(BlurActivity.class, intent).setup().get();
        mMain = mActivity.findViewById(R.id.rl_main);
        // A blur task starts while the activity opens, so setUp waits for it before any test acts.
        awaitTask();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        TestUtil.idle(300);
    }

    /** Waits until the dialog of the last started BlurTask is gone. */
    private static void awaitTask() throws InterruptedException {
        // The dialog is read once, at call time, so this has to be called after the task has shown
        // its dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestUtil.waitFor(() -> !dialog.isShowing());
    }

    private void pickType(int position) throws InterruptedException {
        RecyclerView rv = mActivity.findViewById(R.id.rv_blurtypes);
        // Scrolled and idled first so the type's view holder exists for the click.
        rv.scrollToPosition(position);
        TestUtil.idle(300);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        awaitTask();
        TestUtil.idle(300);
    }

    private Bitmap shown() {
        Bitmap bitmap = Bitmap.createBitmap(mMain.getWidth(), mMain.getHeight(), Bitmap.Config.ARGB_8888);
        mMain.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of column x that differ from before by more than 40 in a channel. */
    private static int changed(Bitmap before, Bitmap after, int x) {
        int count = 0;
        for (int y = 0; y < before.getHeight(); y++) {
            int a = before.getPixel(x, y), b = after.getPixel(x, y);
            // A pixel counts when any of its red, green or blue channels moved by more than 40;
            // alpha is not compared.
            if (Math.abs(Color.red(a) - Color.red(b)) > 40 || Math.abs(Color.green(a) - Color.green(b)) > 40
                    || Math.abs(Color.blue(a) - Color.blue(b)) > 40) {
                count++;
            }
        }
        return count;
    }

    private View drawing() {
        // Looked up on every call rather than kept in a field, since full blur rebuilds the view.
        return mMain.getChildAt(0);
    }

    @Test
    public void eachPixelateTypeIsRevealedByTheBrushEraseRestoresAndSaveReturnsIt() throws Exception {
        List<String> saved = TestUtil.donePaths(mActivity);
        Bitmap before = shown();
        click(R.id.ll_adjust);
        // Share 0.08 gives a small brush so each stroke stays in its own column, 20 px from the
        // next.
        BeautyTest.tap(mActivity.findViewById(R.id.sb_brush_size), 0.08f);
        // The blur tab's Gaussian blur runs through RenderScript, a no-op on this host, so it is not checked.
        click(R.id.ll_blur);
        awaitTask();
        int h = mMain.getHeight();
        // One column per type, 70 to 210 px: each crosses the edges of the face and the body.
        for (int type = 1; type <= 8; type++) {
            pickType(type);
            // x = 50 + 20 * type, so type 1 draws down column 70, the one erased below.
            int x = 50 + type * 20;
            BeautyTest.drag(drawing(), x, 0, x, h - 1);
        }
        click(R.id.ll_erase);
        // Erasing column 70 removes type 1's stroke, so at most 3 pixels there may differ in the
        // saved picture.
        BeautyTest.drag(drawing(), 70, 0, 70, h - 1);
        click(R.id.ll_save);
        TestUtil.waitFor(() -> !saved.isEmpty());
        Bitmap result = BitmapFactory.decodeFile(saved.get(0));
        assertEquals(before.getWidth(), result.getWidth());
        assertTrue(changed(before, result, 70) <= 3);
        // Types 2 to 8 must each leave at least 10 changed pixels in their own column.
        for (int type = 2; type <= 8; type++) {
            assertTrue("type " + type, changed(before, result, 50 + type * 20) >= 10);
        }
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void twoFingersZoomThePictureWhileTheyPinchAndStrokesThenLandUnderTheFinger() throws Exception {
        pickType(2);
        Bitmap before = shown();
        int x = mMain.getWidth() / 2, y = mMain.getHeight() / 2;
        View view = drawing();
        view.dispatchTouchEvent(FramesTest.event(0, MotionEvent.ACTION_DOWN, x - 100, y));
        // The second finger's index sits in the action's pointer-index bits: 1 shifted by
        // ACTION_POINTER_INDEX_SHIFT, combined with ACTION_POINTER_DOWN.
        view.dispatchTouchEvent(FramesTest.event(0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y));
        view.dispatchTouchEvent(FramesTest.event(10, MotionEvent.ACTION_MOVE, x - 200, y, x + 200, y));
        view.dispatchTouchEvent(FramesTest.event(20, MotionEvent.ACTION_MOVE, x - 300, y, x + 300, y));
        // The fingers spread from 200 to 600 px apart, zooming the picture, so more than 20 pixels
        // of column x + 60 change while they are down.
        assertTrue(changed(before, shown(), x + 60) > 20);
        view.dispatchTouchEvent(FramesTest.event(30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 300, y, x + 300, y));
        view.dispatchTouchEvent(FramesTest.event(30, MotionEvent.ACTION_UP, x - 300, y));
        // Once both fingers lift the column matches the start exactly, and a stroke down x + 60
        // must then change at least 10 of its pixels.
        assertEquals(0, changed(before, shown(), x + 60));
        BeautyTest.drag(view, x + 60, 0, x + 60, mMain.getHeight() - 1);
        assertTrue(changed(before, shown(), x + 60) >= 10);
    }

    @Test
    public void blurLevelSetsThePixelateStrengthAndAsksFirstInFullBlurMode() throws Exception {
        Bitmap before = shown();
        int x = mMain.getWidth() / 2, h = mMain.getHeight();
        pickType(2);
        BeautyTest.drag(drawing(), x, 0, x, h - 1);
        // The change count at the starting level; after the level tap the same stroke must change
        // fewer pixels, but some.
        int full = changed(before, shown(), x);

        click(R.id.ll_adjust);
        SeekBar level = mActivity.findViewById(R.id.sb_blur_level);
        // The tap at 0.3 of the level bar starts a task, which is awaited before the next stroke.
        BeautyTest.tap(level, 0.3f);
        awaitTask();
        BeautyTest.drag(drawing(), x, 0, x, h - 1);
        int weak = changed(before, shown(), x);
        assertTrue(full + " > " + weak + " > 0", full > weak && weak > 0);

        // Full blur rebuilds the view, dropping the strokes; its RenderScript blur is a no-op on this host.
        click(R.id.ll_full_blur);
        awaitTask();
        // After full blur the column shows the photo unchanged, the earlier strokes gone.
        assertEquals(0, changed(before, shown(), x));
        click(R.id.ll_adjust);
        BeautyTest.tap(level, 0.5f);
        // In full blur mode moving the level bar shows a warning, and after its negative button
        // the bar reads 100.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestUtil.idle(300);
        assertEquals(100, level.getProgress());
    }
}
