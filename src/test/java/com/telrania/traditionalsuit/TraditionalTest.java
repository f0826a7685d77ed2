/*
 * Robolectric tests with native graphics drive TraditionalActivity only through its views, clicks,
 * touches and fed-in activity results. Each test opens the screen on a freshly generated photo
 * through open, which also answers the men-or-women dialog, then moves the main looper with idle
 * or waitFor until posted or background work lands. The controller field holds the one screen a
 * test started, so tearDown can destroy it. The static helpers below are package-visible so other
 * suit tests can share them.
 */
package com.telrania.traditionalsuit;

import static com.telrania.traditionalsuit.TestUtil.idle;
import static com.telrania.traditionalsuit.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.EraseCropActivity;
import com.telrania.traditionalsuit.activities.FreeCropActivity;
import com.telrania.traditionalsuit.activities.MainActivity;
import com.telrania.traditionalsuit.activities.StickerPaintActivity;
import com.telrania.traditionalsuit.activities.TraditionalActivity;
import com.telrania.traditionalsuit.view.NewStickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Job 6: the traditional suits screen, driven through its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TraditionalTest {
    /**
     * Application context used to write test images and to register the done-broadcast receiver.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start; it stays null when a test never opens the screen, which is why tearDown
     * checks it.
     */
    private ActivityController<TraditionalActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Started before every test; the online-suit test later compares against a file under
        // stubs/content-server.
        ContentServer.start();
    }

    @After
    public void tearDown() {
        // Destroying the screen also clears TraditionalActivity.sIsResultMode for later tests.
        if (controller != null) {
            controller.destroy();
        }
    }

    private TraditionalActivity start(int stylesButton) throws IOException {
        // Kept in the field so tearDown destroys it; callers of open alone must destroy their own
        // controller.
        controller = open(stylesButton);
        return controller.get();
    }

    /** Opens the screen on a new photo and answers its men-or-women question with the given button. */
    static ActivityController<TraditionalActivity> open(int stylesButton) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TraditionalActivity.class)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, TestUtil.photo(app));
        // setup() runs the screen through create, start and resume, so its dialog is already
        // showing when chooseStyles runs.
        ActivityController<TraditionalActivity> controller =
                Robolectric.buildActivity(TraditionalActivity.class, intent).setup();
        chooseStyles(stylesButton);
        return controller;
    }

    static void chooseStyles(int stylesButton) {
        // Precondition: the men-or-women dialog must be the latest dialog shown, or the button
        // lookup fails.
        ShadowDialog.getLatestDialog().findViewById(stylesButton).performClick();
        // Lets the click's posted work run before the caller inspects the screen.
        idle(300);
    }

    @Test
    public void showsTheFaceInASuitAndSwapsLocalSuits() throws Exception {
        TraditionalActivity activity = start(R.id.image_styles_men);
        // 400 is the width of the photo TestUtil.photo writes, so the face view holds the photo at
        // its full decoded width.
        assertEquals(400, bitmapOf(activity.findViewById(R.id.image_men_face)).getWidth());
        ImageView suit = activity.findViewById(R.id.image_suits);
        // sameAs compares pixels, so the default suit must be exactly the decoded suit01 resource.
        assertTrue(bitmapOf(suit).sameAs(resource(R.drawable.image_suit01)));

        RecyclerView local = activity.findViewById(R.id.rv_suits_local);
        assertEquals(View.VISIBLE, local.getVisibility());
        // item scrolls first, so positions beyond the first screenful still have a bound view to
        // click.
        item(local, 13).performClick(); // thumbnail of suit 22
        assertTrue(bitmapOf(suit).sameAs(resource(R.drawable.image_suit22)));
        item(local, 14).performClick(); // thumbnail of suit 23
        assertTrue(bitmapOf(suit).sameAs(resource(R.drawable.image_suit23)));
    }

    @Test
    public void loadsOnlineSuitsByCategoryAndPage() throws Exception {
        TraditionalActivity activity = start(R.id.image_styles_men);
        // Position 0 of the local list opens the online panel rather than choosing a suit.
        item(activity.findViewById(R.id.rv_suits_local), 0).performClick(); // "more"
        RecyclerView categories = activity.findViewById(R.id.rv_suits_categ);
        RecyclerView suits = activity.findViewById(R.id.rv_suits);
        // Two categories and two laid-out suit views mark the first page as loaded.
        waitFor(() -> count(categories) == 2 && suits.getChildCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_suits).getVisibility());
        assertEquals("Kurta", ((TextView) item(categories, 1)).getText().toString());

        // Scrolling past the last item asks for the next page; count reads the adapter, so it
        // reaches 4 even if only some rows are laid out.
        suits.scrollBy(0, 1000); // to the end of the first page
        waitFor(() -> count(suits) == 4);

        // Held before the category switch, so the later click hits a view from the old page.
        View oldSuit = item(suits, 3);
        item(categories, 1).performClick();
        // A suit of the old page, tapped before the new page comes, does nothing.
        oldSuit.performClick();
        // The second category's first page has two suits.
        waitFor(() -> count(suits) == 2);
        item(suits, 0).performClick();
        View panel = activity.findViewById(R.id.fl_suits);
        // Polled because the chosen suit image arrives late, and the panel closes only then.
        waitFor(() -> panel.getVisibility() == View.GONE);
        // The relative path resolves against the working directory of the test run.
        Bitmap kurta = BitmapFactory.decodeFile("stubs/content-server/files/suits/1522/suit_1.png");
        assertTrue(bitmapOf(activity.findViewById(R.id.image_suits)).sameAs(kurta));
    }

    @Test
    public void styleStickersMoveFadeEraseGetPaintedAndClose() throws Exception {
        TraditionalActivity activity = start(R.id.image_styles_men);
        FrameLayout stickers = activity.findViewById(R.id.fl_stickers);
        // Category 0, image 0; the helper returns once the sticker frame holds one child.
        pickStyle(activity, 0, 0, () -> stickers.getChildCount() == 1); // the first turban
        idle(100);
        NewStickerView sticker = (NewStickerView) stickers.getChildAt(0);
        assertEquals(110, sticker.getBitmap().getWidth()); // half of the 220x150 style image

        View help = activity.findViewById(R.id.image_help);
        assertEquals(View.VISIBLE, help.getVisibility()); // shown over the screen for the first sticker
        help.performClick();

        // Corner controls are found from the sticker's centre; after the drag by (30, 20) the
        // centre moves with it.
        float cx = sticker.getWidth() / 2f, cy = sticker.getHeight() / 2f;
        touch(sticker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(sticker, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(sticker, MotionEvent.ACTION_UP, cx + 30, cy + 20);
        cx += 30;
        cy += 20;

        ((SeekBar) activity.findViewById(R.id.sb_alpha)).setProgress(100);
        assertEquals(100, sticker.getBitmapAlpha());

        // The 110x75 bitmap reaches 55 and 37.5 px from its centre, so (-55, +37.5) is its bottom
        // left corner.
        tap(sticker, cx - 55, cy + 37.5f); // E, bottom left of the moved sticker
        ShadowActivity.IntentForResult erase = nextStartedForResult(activity);
        assertEquals(EraseCropActivity.class.getName(), erase.intent.getComponent().getClassName());
        // Erase and paint are told apart by request code: 4 here, 3 for paint.
        assertEquals(4, erase.requestCode);
        assertTrue(erase.intent.getBooleanExtra("android.intent.extra.STICKER_MODE", false));
        // The erase screen receives the sticker's current bitmap, 75 px tall.
        assertEquals(75, BitmapFactory.decodeFile(erase.intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)).getHeight());
        // The returned 60x40 image replaces the sticker bitmap, which moves the corners used next.
        shadowOf(activity).receiveResult(erase.intent, Activity.RESULT_OK,
                new Intent().putExtra(MainActivity.EXTRA_IMAGE_PATH, png(app, 60, 40)));
        assertEquals(60, sticker.getBitmap().getWidth());

        // Half of 60x40 is 30 by 20, so (+30, +20) is the new bottom right corner.
        tap(sticker, cx + 30, cy + 20); // P, bottom right of the 60x40 sticker
        ShadowActivity.IntentForResult paint = nextStartedForResult(activity);
        assertEquals(StickerPaintActivity.class.getName(), paint.intent.getComponent().getClassName());
        assertEquals(3, paint.requestCode);
        shadowOf(activity).receiveResult(paint.intent, Activity.RESULT_OK,
                new Intent().putExtra(MainActivity.EXTRA_IMAGE_PATH, png(app, 80, 50)));
        assertEquals(80, sticker.getBitmap().getWidth());

        // Half of 80x50 is 40 by 25, so (-40, -25) is the top left corner.
        tap(sticker, cx - 40, cy - 25); // X, top left of the 80x50 sticker
        assertEquals(0, stickers.getChildCount());
        // Closing the last sticker also hides the alpha bar.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sb_alpha).getVisibility());
    }

    @Test
    public void changesTheWomenFaceThroughPickCropAndErase() throws Exception {
        TraditionalActivity activity = start(R.id.image_styles_women);
        activity.findViewById(R.id.image_women).performClick();
        // Tapping the women face area starts a system image pick.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(TestUtil.photo(app)))));

        // A successful pick leads straight to the free crop screen.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), crop.getComponent().getClassName());
        // Robolectric does not launch started activities, so each following screen is built by
        // hand from the captured intent.
        FreeCropActivity freeCrop = Robolectric.buildActivity(FreeCropActivity.class, crop).setup().get();
        freeCrop.findViewById(R.id.image_instruction).performClick(); // the crop help over the photo
        View cropView = freeCrop.findViewById(R.id.fcv);
        // Traces a closed square outline from (60, 60) to (200, 200) in crop-view coordinates.
        touch(cropView, MotionEvent.ACTION_DOWN, 60, 60);
        touch(cropView, MotionEvent.ACTION_MOVE, 200, 60);
        touch(cropView, MotionEvent.ACTION_MOVE, 200, 200);
        touch(cropView, MotionEvent.ACTION_MOVE, 60, 200);
        touch(cropView, MotionEvent.ACTION_UP, 60, 200);
        freeCrop.findViewById(R.id.ll_crop).performClick();
        // Cropping finishes asynchronously; the erase intent exists only once the screen is
        // finishing.
        waitFor(freeCrop::isFinishing);
        Intent erase = shadowOf(freeCrop).getNextStartedActivity();
        assertEquals(EraseCropActivity.class.getName(), erase.getComponent().getClassName());

        EraseCropActivity eraseCrop = Robolectric.buildActivity(EraseCropActivity.class, erase).setup().get();
        // Done without erasing, so the face should be exactly the traced crop.
        eraseCrop.findViewById(R.id.button_erase_done).performClick();
        ImageView women = activity.findViewById(R.id.image_women_face);
        waitFor(() -> women.getDrawable() != null);
        Bitmap face = bitmapOf(women);
        // The face bitmap has the crop view's width, so crop-view coordinates match face pixels.
        assertEquals(cropView.getWidth(), face.getWidth());
        // (20, 20) lies outside the 60 to 200 square and must be transparent; (130, 130) lies
        // inside and must be opaque.
        assertEquals(0, Color.alpha(face.getPixel(20, 20))); // outside the traced outline
        assertEquals(255, Color.alpha(face.getPixel(130, 130)));
    }

    @Test
    public void nextSavesThePictureAndReturnsItToTheHub() throws Exception {
        TraditionalActivity activity = start(R.id.image_styles_men);
        // Registered before the click so the done broadcast is not missed.
        List<String> path = TestUtil.donePaths(app);
        View save = activity.findViewById(R.id.fl_save);

        activity.findViewById(R.id.image_next).performClick();
        waitFor(() -> !path.isEmpty());
        Bitmap saved = BitmapFactory.decodeFile(path.get(0));
        // The saved picture is the save frame as laid out, pixel for pixel in size.
        assertEquals(save.getWidth(), saved.getWidth());
        assertEquals(save.getHeight(), saved.getHeight());
        assertTrue(activity.isFinishing());
    }

    // ---- helpers, also used by the other suit tests ----

    /** Opens a style category, picks one of its images and waits until it has reached the stickers. */
    static void pickStyle(Activity activity, int category, int position, BooleanSupplier done) throws InterruptedException {
        // Idling lets the sub-category list fill before its item is looked up.
        item(activity.findViewById(R.id.rv_styles_category), category).performClick();
        idle(100);
        item(activity.findViewById(R.id.rv_styles_sub_category), position).performClick();
        waitFor(done);
    }

    /** The item view at a position of a list, scrolled into view. */
    static View item(RecyclerView list, int position) {
        // Scrolling and then idling lets layout bind the holder; assertNotNull names the position
        // when nothing was bound.
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        return holder.itemView;
    }

    static int count(RecyclerView list) {
        // Counts adapter items, including ones not laid out, and gives 0 before an adapter is set,
        // unlike getChildCount.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static Bitmap bitmapOf(View imageView) {
        // Precondition: the view is an ImageView holding a BitmapDrawable, otherwise the casts
        // throw.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    static Bitmap resource(int id) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
    }

    /** A touch at (x, y) of the view, given to the window's root as the screen would. */
    static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        // The window offset turns view coordinates into root coordinates, so the event passes
        // through the hierarchy and reaches whatever view lies on top there, unlike
        // TestUtil.touch, which hands the event to the view itself.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so each event stands alone.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        // Down and up at one point with no move between, read as a tap rather than a drag.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static ShadowActivity.IntentForResult nextStartedForResult(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda keep the entry, since each
        // getNextStartedActivityForResult call takes it off the queue.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Writes a plain PNG of the given size and returns its path. */
    static String png(Context context, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A uniform green fill; the nanoTime name keeps repeated calls from overwriting each
        // other's files.
        bitmap.eraseColor(Color.GREEN);
        File file = new File(context.getCacheDir(), "plain_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
