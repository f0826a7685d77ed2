/*
 * Runs MainActivity, PreviewActivity and CategoriesActivity under Robolectric against
 * ContentServer to check the start screen's app grid, the rotating promo icon, the photo pick and
 * the exit dialog. Started activities are never actually launched: each test reads the next
 * started intent from the shadow. For the pick flow, each next activity is built from that intent
 * by hand, so the photo path carries across three screens. Tests that need the server's list wait
 * until a grid fills, while the last test relies on the list not yet having been delivered.
 */
package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.CategoriesActivity;
import com.telrania.traditionalsuit.activities.MainActivity;
import com.telrania.traditionalsuit.activities.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 and 2: the start screen and the photo pick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {
    /**
     * Store page prefix; each expected intent appends the app id to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Reads each attached row's tvExit title in layout order; only children currently laid
            // out are seen.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvExit)).getText().toString());
        }
        return names;
    }

    private static RecyclerView loadedGrid(MainActivity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.rv_banner);
        // Three rows means the server list has been parsed and bound, with this app already left
        // out.
        TestUtil.waitFor(() -> grid.getChildCount() == 3);
        return grid;
    }

    private static void assertStorePage(Activity activity, String appId) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Checks that the intent targets the store package and is not left to any viewer of the
        // URL.
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(STORE + appId, intent.getDataString());
    }

    @Test
    public void moreAppsGridFillsFromServerAndOpensTheStore() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = loadedGrid(activity);
        // more_apps_1394.json lists this app too; it is left out.
        assertEquals(Arrays.asList("Photo Frames", "Face Swap", "Collage Maker"), names(grid));
        // Clicking the second row must open the store page for that row's app id.
        grid.getChildAt(1).findViewById(R.id.llExit).performClick();
        assertStorePage(activity, "com.example.faceswap");
    }

    @Test
    public void promoIconRotatesAndOpensTheAppShown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView ad = activity.findViewById(R.id.image_ad);
        // Four rounds over three apps; the fourth repeats the first, which shows the rotation
        // wraps back to the start.
        String[] icons = {"photo_frames", "face_swap", "collage_maker", "photo_frames"};
        String[] ids = {"com.example.photoframes", "com.example.faceswap", "com.example.collagemaker",
                "com.example.photoframes"};
        for (int i = 0; i < icons.length; i++) {
            // Decoded from the stub server's files, so the comparison uses the same pixels the
            // server hands out.
            Bitmap icon = BitmapFactory.decodeFile("stubs/content-server/files/apps/icons/" + icons[i] + ".png");
            // Waits until the ImageView shows exactly this icon, then checks that a click opens
            // that app's page.
            TestUtil.waitFor(() -> shows(ad, icon));
            ad.performClick();
            assertStorePage(activity, ids[i]);
            // Advances the main looper's clock by three seconds so the next icon can come round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    private static boolean shows(ImageView view, Bitmap icon) {
        Drawable drawable = view.getDrawable();
        // Any drawable that is not a bitmap, or a bitmap that differs from the icon, counts as not
        // shown yet.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().sameAs(icon);
    }

    @Test
    public void startPicksAPhotoThatReachesTheHubPreview() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start button only routes to PreviewActivity; the gallery pick happens there.
        main.findViewById(R.id.ivstart).performClick();
        Intent toPreview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), toPreview.getComponent().getClassName());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
        // PreviewActivity asks for content as soon as it is set up, without any click.
        Intent pick = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String photo = TestUtil.photo(preview);
        // Answers the pick with a file URI pointing to the test photo.
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        Intent toHub = shadowOf(preview).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), toHub.getComponent().getClassName());
        // The preview closes once it has handed the photo on.
        assertTrue(preview.isFinishing());

        CategoriesActivity hub = Robolectric.buildActivity(CategoriesActivity.class, toHub).setup().get();
        ImageView image = hub.findViewById(R.id.image_preview);
        // The preview image arrives later than setup, so the test polls until a drawable is set.
        TestUtil.waitFor(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The photo's colours: sky at the top, the red body at the bottom centre.
        assertEquals(400f / 600f, (float) shown.getWidth() / shown.getHeight(), 0.01f);
        assertEquals(0xFF5AA0E6, shown.getPixel(shown.getWidth() / 2, 2));
        assertEquals(0xFFC81E28, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 3));
    }

    @Test
    public void cancellingThePickReturnsToStart() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        Intent pick = shadowOf(preview).getNextStartedActivity();
        // A cancelled pick with no data must neither start another screen nor leave the preview
        // open.
        shadowOf(preview).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void backShowsExitDialogWithTheApps() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        loadedGrid(activity);
        // With apps loaded, back opens a dialog instead of finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView apps = dialog.findViewById(R.id.rvExit);
        // The dialog's own list fills separately, so it is awaited just like the main grid.
        TestUtil.waitFor(() -> apps.getChildCount() == 3);
        assertEquals(Arrays.asList("Photo Frames", "Face Swap", "Collage Maker"), names(apps));

        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog; the activity stays.
        assertFalse(activity.isFinishing());

        // A second back brings the dialog up again, and this time OK finishes the activity.
        activity.onBackPressed();
        dialog.findViewById(R.id.bt_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backExitsWhenThereAreNoApps() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main looper has not run since setup, so the server's list has not been delivered.
        activity.onBackPressed();
        // With no app list, back finishes at once and no dialog is ever built.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
