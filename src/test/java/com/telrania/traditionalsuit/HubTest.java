/*
 * Tests the hub screen, which takes a photo path, shows it as a preview and lays out nine tool
 * tiles. hub() builds the screen and waits for both the preview and all nine tiles. tap() clicks
 * one tile, advances the main looper by 300 ms and reads the intent that was started. The tests
 * cover each tile's target and photo extra, and saving a watermarked PNG into the media store
 * before moving to the final screen. They also cover a media store that refuses the insert, and an
 * editor broadcast that replaces both the preview and the path later tools receive.
 */
package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.BeautyActivity;
import com.telrania.traditionalsuit.activities.BlurActivity;
import com.telrania.traditionalsuit.activities.CategoriesActivity;
import com.telrania.traditionalsuit.activities.EffectsActivity;
import com.telrania.traditionalsuit.activities.EraseCropActivity;
import com.telrania.traditionalsuit.activities.FiltersActivity;
import com.telrania.traditionalsuit.activities.FinalActivity;
import com.telrania.traditionalsuit.activities.FrameEditActivity;
import com.telrania.traditionalsuit.activities.FramesActivity;
import com.telrania.traditionalsuit.activities.FreeCropActivity;
import com.telrania.traditionalsuit.activities.MachoActivity;
import com.telrania.traditionalsuit.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

/** Job 3: the hub of nine tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HubTest {
    /**
     * Saved pixels are compared against SKY exactly, both along the mid-height row and in the
     * bottom band checked below.
     */
    private static final int SKY = 0xFF5AA0E6;
    private Context mContext;
    private String mPhoto;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // A fresh photo path for each test; hub() passes it as the image extra, and started
        // intents are compared against it.
        mPhoto = TestUtil.photo(mContext);
    }

    private CategoriesActivity hub() throws InterruptedException {
        Intent intent = new Intent(mContext, CategoriesActivity.class).putExtra(MainActivity.EXTRA_IMAGE_PATH, mPhoto);
        CategoriesActivity hub = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        ImageView preview = hub.findViewById(R.id.image_preview);
        RecyclerView tiles = hub.findViewById(R.id.rv_categories);
        // Image loading and tile layout are both asynchronous. Tiles can be tapped by child index
        // only once all nine are laid out.
        TestUtil.waitFor(() -> preview.getDrawable() != null && tiles.getChildCount() == 9);
        return hub;
    }

    private static Intent tap(CategoriesActivity hub, int tile) {
        RecyclerView tiles = hub.findViewById(R.id.rv_categories);
        tiles.getChildAt(tile).performClick();
        // Advancing 300 ms of looper time runs anything the click posted with a delay up to that
        // long, before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void eachTileOpensItsScreenWithThePhoto() throws Exception {
        CategoriesActivity hub = hub();
        // Tiles 0 to 7 in order, with the crop screen at both 0 and 3. Tile 8 is checked
        // separately below.
        Class<?>[] screens = {FreeCropActivity.class, MachoActivity.class, BeautyActivity.class,
                FreeCropActivity.class, FramesActivity.class, BlurActivity.class, FiltersActivity.class,
                EffectsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Intent started = tap(hub, i);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(mPhoto, started.getStringExtra(MainActivity.EXTRA_IMAGE_PATH));
            // sIsBgActivity is static and is set again on each tap, so it is read right after
            // tiles 0 and 3: false after 0, true after 3.
            if (i == 0 || i == 3) {
                // Traditional and background share the crop screen; the flag routes after erasing.
                assertEquals(i == 3, EraseCropActivity.sIsBgActivity);
            }
        }
        // Checked after the loop, so mPath still holds the photo after all eight taps.
        assertEquals(mPhoto, FrameEditActivity.Companion.getMPath());

        // The last tile shares the app's store link as plain text inside a chooser, not the photo.
        Intent chooser = tap(hub, 8);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.telrania.traditionalsuit",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveWritesTheWatermarkedPictureAndOpensTheFinalScreen() throws Exception {
        CategoriesActivity hub = hub();
        // Saving runs asynchronously. peek waits for the start without removing the intent from
        // the queue.
        hub.findViewById(R.id.ll_save).performClick();
        TestUtil.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), started.getComponent().getClassName());
        Uri row = Uri.parse(started.getStringExtra(MainActivity.EXTRA_IMAGE_PATH));
        // What reaches the final screen is a media-store URI string rather than a file path.
        assertEquals("media", row.getAuthority());
        assertTrue(hub.isFinishing());

        // Robolectric's fake media store holds the row and its file.
        try (Cursor cursor = hub.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // RELATIVE_PATH may come back with a trailing slash, which is stripped before
            // comparing.
            assertEquals("Pictures/" + mContext.getString(R.string.app_name), cursor.getString(0).replaceAll("/$", ""));
            assertEquals("image/png", cursor.getString(1));
            assertTrue(cursor.getString(2).endsWith(".png"));
        }
        Bitmap saved;
        try (InputStream in = hub.getContentResolver().openInputStream(row)) {
            saved = BitmapFactory.decodeStream(in);
        }
        int w = saved.getWidth();
        int h = saved.getHeight();
        // The photo fitted to the screen, with the mark in the bottom-right corner a third as wide.
        int screenW = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenH = mContext.getResources().getDisplayMetrics().heightPixels;
        // The saved picture is the 400 by 600 photo fitted inside the screen at the same ratio,
        // within one pixel. On a 320 by 470 screen, the width is min(320, round(400 × 470 / 600) =
        // 313) = 313 and the height is min(470, round(600 × 320 / 400) = 480) = 470.
        assertEquals(Math.min(screenW, Math.round(400f * screenH / 600f)), w, 1);
        assertEquals(Math.min(screenH, Math.round(600f * screenW / 400f)), h, 1);
        int marked = 0;
        // Columns from five sixths of the width to the right edge are scanned. For w = 313 that is
        // x = 260 to 312. Each column's mid-height pixel must be plain SKY, so the mark stays in
        // the bottom band.
        for (int x = w * 5 / 6; x < w; x++) {
            assertEquals(SKY, saved.getPixel(x, h / 2));
            // The band runs from h - w/9 + 1 to the bottom. With w = 313 and h = 470, w/9 is 34,
            // so rows 437 to 469 are searched.
            for (int y = h - w / 9 + 1; y < h; y++) {
                if (saved.getPixel(x, y) != SKY) {
                    marked++;
                }
            }
        }
        // Only a lower bound is asserted, so the test does not depend on exactly how the mark is
        // drawn.
        assertTrue("watermark pixels: " + marked, marked > 20);
    }

    /** A media store that can't make a row, as on a full device. */
    public static class FullMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true lets the provider register; every other method answers with null or
            // zero.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning null means no row was made.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aSaveTheMediaStoreRefusesClosesItsDialogAndStaysOnTheHub() throws Exception {
        // Registered under the media store's authority before the hub is built, so the save's
        // insert reaches this provider.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        CategoriesActivity hub = hub();
        hub.findViewById(R.id.ll_save).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // The saving dialog must close even though the insert failed. Waiting for that keeps the
        // checks below from running too early.
        TestUtil.waitFor(() -> !saving.isShowing());
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertFalse(hub.isFinishing());
    }

    @Test
    public void editorResultBroadcastReplacesThePreview() throws Exception {
        CategoriesActivity hub = hub();
        // A solid green picture makes the preview's centre pixel an exact check.
        Bitmap green = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File edited = new File(mContext.getCacheDir(), "edited.png");
        try (FileOutputStream out = new FileOutputStream(edited)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView preview = hub.findViewById(R.id.image_preview);
        Bitmap before = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertNotEquals(Color.GREEN, before.getPixel(before.getWidth() / 2, before.getHeight() / 2));

        // LocalBroadcastManager delivers on the main looper rather than inside sendBroadcast, so
        // the looper is idled before the preview is read.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(CategoriesActivity.ACTION_NOTIFY_DONE)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, edited.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap after = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(Color.GREEN, after.getPixel(after.getWidth() / 2, after.getHeight() / 2));
        // The next tool opens on the edited picture.
        assertEquals(edited.getAbsolutePath(), tap(hub, 6).getStringExtra(MainActivity.EXTRA_IMAGE_PATH));
    }
}
