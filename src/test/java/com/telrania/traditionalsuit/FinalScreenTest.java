/*
 * Drives the final screen for a saved picture, given a media-store URI, through Robolectric:
 * sharing, the direct send to one app, the more-apps grid, the developer page, the gallery button
 * and the rating dialog. Each test builds the screen through open(), which passes SAVED as the
 * image-path extra and runs setup, so the rating dialog is already showing when the test begins.
 * The share test reads the started intents off the activity's shadow in the order the clicks fired
 * them. The rating tests open the screen a second time and count shown dialogs to prove the dialog
 * appears only once.
 */
package com.telrania.traditionalsuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.FinalActivity;
import com.telrania.traditionalsuit.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: the final screen of a saved picture. */
@RunWith(RobolectricTestRunner.class)
public class FinalScreenTest {
    /**
     * A content URI string, not a file path. The share assertions compare EXTRA_STREAM against
     * Uri.parse of this same string, so a change here carries through to them.
     */
    private static final String SAVED = "content://media/external/images/media/7";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of building the activity in open().
        ContentServer.start();
    }

    private static FinalActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, SAVED);
        // setup() takes the activity through create, start and resume. Anything the screen shows
        // during those steps, such as the rating dialog, already exists when open() returns.
        return Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
    }

    @Test
    public void sharesTheImageListsMoreAppsAndLinksToTheStore() throws Exception {
        FinalActivity activity = open();
        // The rating dialog from open() is closed first, so the remaining steps run with no dialog
        // showing.
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.ll_share).performClick();
        // getNextStartedActivity takes the oldest queued intent off the queue. Each click here is
        // followed by exactly one read; otherwise a later read would see an earlier click's
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the saved URI must travel
        // inside it as EXTRA_STREAM.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(SAVED), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // With the Facebook app installed, its button sends the saved picture there.
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND, "image/*");
        images.addCategory(Intent.CATEGORY_DEFAULT);
        // The shadow package manager gets both the activity and a DEFAULT-category send filter for
        // image types, so an image send aimed at that package resolves. The button is then
        // expected to start the send intent itself, with its package set, rather than a chooser.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, images);
        activity.findViewById(R.id.ll_facebook).performClick();
        Intent toFacebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toFacebook.getAction());
        assertEquals("com.facebook.katana", toFacebook.getPackage());
        assertEquals(Uri.parse(SAVED), toFacebook.getParcelableExtra(Intent.EXTRA_STREAM));

        // more_apps_1449.json, in its own order.
        RecyclerView grid = activity.findViewById(R.id.rv_banner);
        // The grid fills asynchronously, so waitFor polls until three rows are laid out; reading
        // children any earlier would find none.
        TestUtil.waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Collage Maker", ((TextView) grid.getChildAt(0).findViewById(R.id.tvExit)).getText().toString());
        // Tapping the third entry opens its store page, with the store app's package set on the
        // intent.
        grid.getChildAt(2).findViewById(R.id.llExit).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoframes", store.getDataString());

        // The more button opens a developer page rather than one app's page, so only the URL
        // prefix is checked.
        activity.findViewById(R.id.ll_more).performClick();
        Intent developer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", developer.getPackage());
        assertTrue(developer.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        activity.findViewById(R.id.ll_gallery).performClick();
        // The gallery button is checked only for ending the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingDialogShowsOnceThenNeverAgain() {
        FinalActivity first = open();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // btRating must both close the dialog and start the app's own market page.
        rating.findViewById(R.id.btRating).performClick();
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=com.telrania.traditionalsuit",
                shadowOf(first).getNextStartedActivity().getDataString());

        // The second screen must not show the dialog again. Robolectric keeps one list of shown
        // dialogs across both activities in a test, so the count stays at one only if this open()
        // showed none.
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void suggestionsAlsoEndTheRatingDialog() {
        FinalActivity first = open();
        Dialog rating = ShadowDialog.getLatestDialog();
        // btSuggestions is the other way out of the dialog, and it must also count as done, so the
        // second open() below shows nothing.
        rating.findViewById(R.id.btSuggestions).performClick();
        // No mail app is installed, so the mail goes through the chooser.
        Intent chooser = shadowOf(first).getNextStartedActivity();
        // The mail intent is unwrapped from the chooser just as the share intent is in the first
        // test.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertFalse(rating.isShowing());

        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
