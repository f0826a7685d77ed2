/*
 * Tests BeautyActivity by opening it on an image path, painting, erasing and adjusting on its
 * BeautyView with synthetic touches, and checking the view's bitmap or the saved file. setUp only
 * starts the content server, and open must run before any other helper because they all read
 * mActivity or mView. click and pickColour advance the main looper after their clicks so the
 * screen catches up before the next step. dragOnBitmap turns bitmap coordinates into view
 * coordinates for a centred, fit-inside picture and hands them to drag. drag and tap are static
 * and package-visible, and BlurTest uses both.
 */
package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.BeautyActivity;
import com.telrania.traditionalsuit.activities.MainActivity;
import com.telrania.traditionalsuit.view.BeautyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyTest {
    /**
     * Set by open rather than setUp, because each test chooses its own image path.
     */
    private BeautyActivity mActivity;
    private BeautyView mView;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    private void open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, path);
        mActivity = Robolectric.buildActivity(BeautyActivity.class, intent).setup().get();
        mView = mActivity.findViewById(R.id.beauty_view);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        // 300 ms of main-looper time lets the click's posted work run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void pickColour(int position) {
        RecyclerView rv = mActivity.findViewById(R.id.rv_beauty);
        // Idled first so the colour list has view holders; an item that is not laid out gives no
        // holder here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger moved in ten steps from (x1, y1) to (x2, y2) on the view. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        // Each move goes a tenth of the way: from (0, 0) to (100, 50), step 5 is at (50, 25); the
        // up follows at t + 110, after the last move at t + 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** A tap on the seek bar at the given share of its track. */
    static void tap(SeekBar bar, float share) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The share is taken along the track inside the padding: padding 10 on each side and width
        // 220 give, for share 0.5, x = 10 + 0.5 * 200 = 110.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A drag of zero length is a press and release at one point.
        drag(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
    }

    /** A drag on the view between two points of the bitmap, placed as the view currently fits it. */
    private void dragOnBitmap(Bitmap bitmap, float bx1, float by1, float bx2, float by2) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A centred fit-inside scale: a 400 by 600 bitmap in an 800 by 900 view gives min(2, 1.5)
        // = 1.5, left (800 - 600) / 2 = 100 and top 0.
        float scale = Math.min((float) mView.getWidth() / bitmap.getWidth(), (float) mView.getHeight() / bitmap.getHeight());
        float left = (mView.getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (mView.getHeight() - bitmap.getHeight() * scale) / 2;
        drag(mView, left + bx1 * scale, top + by1 * scale, left + bx2 * scale, top + by2 * scale);
    }

    @Test
    public void paintedFoundationAndHairMinusTheErasedPartAreSavedAndBroadcast() throws Exception {
        open(TestUtil.photo(RuntimeEnvironment.getApplication()));
        List<String> saved = TestUtil.donePaths(mActivity);
        // The bitmap before any edit; the saved result is compared with it pixel by pixel.
        Bitmap original = mView.getBitmap();
        // Photo coordinates (400x600) scaled to the bitmap: the face's row and the body's row.
        float s = original.getWidth() / 400f, face = 200 * s, body = 480 * s;

        // Colour 5 is picked before any tab is clicked, and the stroke across the face row paints
        // with it.
        pickColour(5);
        dragOnBitmap(original, 60 * s, face, 340 * s, face);
        click(R.id.ll_hair_color);
        pickColour(3);
        dragOnBitmap(original, 60 * s, body, 340 * s, body);
        // The remove tab erases only x 60 to 150 on the face row, part of the painted span 60 to
        // 340.
        click(R.id.ll_remove);
        dragOnBitmap(original, 60 * s, face, 150 * s, face);
        click(R.id.image_beauty_done);
        // The path arrives through donePaths once saving ends.
        TestUtil.waitFor(() -> !saved.isEmpty());

        Bitmap result = BitmapFactory.decodeFile(saved.get(0));
        assertEquals(original.getWidth(), result.getWidth());
        // 80 lies in the erased span, so it must match the original; 250 was painted and not
        // erased, so it must differ on both rows.
        int erased = (int) (80 * s), painted = (int) (250 * s);
        assertEquals(original.getPixel(erased, (int) face), result.getPixel(erased, (int) face));
        assertNotEquals(original.getPixel(painted, (int) face), result.getPixel(painted, (int) face));
        assertNotEquals(original.getPixel(painted, (int) body), result.getPixel(painted, (int) body));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void whiteningAndSmoothingStartFromThePhotoAndOriginalRestoresIt() throws Exception {
        open(TestUtil.photo(RuntimeEnvironment.getApplication()));
        Bitmap original = mView.getBitmap();
        View loading = mActivity.findViewById(R.id.loadbaritem);
        SeekBar bar = mActivity.findViewById(R.id.beutybar);
        // The face centre of the photo: skin tone (205, 150, 120).
        float s = original.getWidth() / 400f;
        // s scales from the photo's 400 px width, so (200, 200) is the face centre in the bitmap.
        int faceX = (int) (200 * s), faceY = (int) (200 * s);

        click(R.id.ll_whitning);
        tap(bar, 1f);
        // A tap at the far end of the track sets the whitening bar to its maximum, 20.
        assertEquals(20, bar.getProgress());
        // Whitening runs while loadbaritem shows, so the bitmap is read only once that view is
        // gone.
        TestUtil.waitFor(() -> loading.getVisibility() == View.GONE);
        int whitened = mView.getBitmap().getPixel(faceX, faceY);
        // Green at the face centre must rise by more than 30.
        assertTrue(Color.green(whitened) > Color.green(original.getPixel(faceX, faceY)) + 30);

        click(R.id.ll_blemish);
        tap(bar, 0.8f);
        TestUtil.waitFor(() -> loading.getVisibility() == View.GONE);
        Bitmap smoothed = mView.getBitmap();
        // Smoothing only: the flat face centre keeps its tone, the face's edge is blurred.
        assertEquals(original.getPixel(faceX, faceY), smoothed.getPixel(faceX, faceY));
        // (200, 95) in photo coordinates lies on the face's edge, where blurring must change the
        // pixel.
        int edgeX = (int) (200 * s), edgeY = (int) (95 * s);
        assertNotEquals(original.getPixel(edgeX, edgeY), smoothed.getPixel(edgeX, edgeY));

        click(R.id.original);
        // Original puts back a bitmap equal to the first one, undoing whitening and smoothing.
        assertTrue(mView.getBitmap().sameAs(original));
    }

    @Test
    public void zoomTabMovesTheViewInsteadOfPaintingAndOtherTabsPaintAgain() throws Exception {
        open(TestUtil.photo(RuntimeEnvironment.getApplication()));
        Bitmap original = mView.getBitmap();
        pickColour(4);
        float cx = mView.getWidth() / 2f, cy = mView.getHeight() / 2f;

        click(R.id.ll_zoom);
        // The drag goes to the parent, which the zoom tab moves with: 40 and 20 px of finger
        // travel become the same translation, within 1 px, and nothing is painted.
        drag((View) mView.getParent(), cx, cy, cx + 40, cy + 20);
        assertEquals(40f, mView.getTranslationX(), 1f);
        assertEquals(20f, mView.getTranslationY(), 1f);
        assertTrue(mView.getBitmap().sameAs(original));

        click(R.id.ll_foundation);
        // A drag on the view itself paints again, while the 40 px translation from the zoom stays.
        drag(mView, cx - 40, cy, cx, cy);
        assertEquals(40f, mView.getTranslationX(), 1f);
        assertFalse(mView.getBitmap().sameAs(original));
    }

    @Test
    public void unreadablePhotoClosesTheScreen() throws Exception {
        // A path with no file behind it makes the activity finish.
        open(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png").getAbsolutePath());
        assertTrue(mActivity.isFinishing());
    }
}
