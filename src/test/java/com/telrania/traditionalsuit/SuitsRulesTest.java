/*
 * Checks the rules TraditionalActivity depends on: ParseSuits and ParseSuitCategory on good and
 * broken JSON, paging of the suit list, the check on a picked face, and which style categories
 * allow only one sticker. The parser tests feed JSONObjects straight to the constructors and
 * collect what reaches an anonymous listener, so delivery has to happen before each constructor
 * returns. The activity tests open the screen through TraditionalTest.open and keep its controller
 * so tearDown can destroy it. They then drive the screen with clicks, scrolls and picker results
 * answered through the shadow. settle runs the looper for a fixed time to show that nothing
 * further arrives.
 */
package com.telrania.traditionalsuit;

import static com.telrania.traditionalsuit.TestUtil.waitFor;
import static com.telrania.traditionalsuit.TraditionalTest.chooseStyles;
import static com.telrania.traditionalsuit.TraditionalTest.count;
import static com.telrania.traditionalsuit.TraditionalTest.item;
import static com.telrania.traditionalsuit.TraditionalTest.pickStyle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.FreeCropActivity;
import com.telrania.traditionalsuit.activities.TraditionalActivity;
import com.telrania.traditionalsuit.json.parsing.ParseSuitCategory;
import com.telrania.traditionalsuit.json.parsing.ParseSuits;
import com.telrania.traditionalsuit.json.pojo.SuitsCategoryPojo;
import com.telrania.traditionalsuit.json.pojo.SuitsPojo;
import com.telrania.traditionalsuit.view.NewStickerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The rules the suit screen rests on: its parsers, paging, the face check and single-only styles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuitsRulesTest {
    /**
     * Authority under which the FileProvider built in the face test serves the GIF as a content
     * URI.
     */
    private static final String PROVIDER = "com.telrania.traditionalsuit.provider";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by each activity test; tearDown destroys it when present.
     */
    private ActivityController<TraditionalActivity> controller;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void parseSuitsLinksEveryItemToTheNextPageAndFailsOnBrokenJson() throws Exception {
        List<List<SuitsPojo>> pages = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        ParseSuits.OnJsonParsingListener listener = new ParseSuits.OnJsonParsingListener() {
            @Override
            public void onFinished(List<SuitsPojo> list) {
                pages.add(list);
            }

            @Override
            public void onFailed(String message) {
                failures.add(message);
            }
        };
        // Two frames and a nextPage: both items get the next page joined to imageUrl, including
        // the one without a name.
        new ParseSuits(new JSONObject("{\"imageUrl\":\"http://h/s/\",\"nextPage\":\"p2.json\","
                + "\"frames\":[{\"name\":\"A\",\"image\":\"a.png\"},{\"image\":\"b.png\"}]}"), listener);
        // No nextPage, so this page's item has no next page URL.
        new ParseSuits(new JSONObject("{\"imageUrl\":\"http://h/s/\",\"frames\":[{\"image\":\"c.png\"}]}"), listener);
        // Here frames is an object, not an array, so this call fails.
        new ParseSuits(new JSONObject("{\"imageUrl\":\"http://h/s/\",\"frames\":{}}"), listener);
        // No imageUrl, so this call fails as well.
        new ParseSuits(new JSONObject("{\"frames\":[{\"image\":\"d.png\"}]}"), listener);

        assertEquals(2, pages.size());
        assertEquals(2, pages.get(0).size());
        assertEquals("http://h/s/b.png", pages.get(0).get(1).getImage());
        assertEquals("http://h/s/p2.json", pages.get(0).get(0).getNextPageUrl());
        assertEquals("http://h/s/p2.json", pages.get(0).get(1).getNextPageUrl());
        assertNull(pages.get(1).get(0).getNextPageUrl()); // the last page
        assertEquals(2, failures.size());
    }

    @Test
    public void parseSuitCategoryReadsIdsAndFailsOnBrokenJson() throws Exception {
        List<ArrayList<SuitsCategoryPojo>> lists = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        ParseSuitCategory.OnJsonParsingListener listener = new ParseSuitCategory.OnJsonParsingListener() {
            @Override
            public void onFinished(ArrayList<SuitsCategoryPojo> list) {
                lists.add(list);
            }

            @Override
            public void onFailed(String message) {
                failures.add(message);
            }
        };
        // Only one entry has a version, so that field is not required; id is read as an int.
        new ParseSuitCategory(new JSONObject("{\"categories\":[{\"name\":\"Sherwani\",\"version\":1,\"id\":1308},"
                + "{\"name\":\"Kurta\",\"id\":1522}]}"), listener);
        // An empty categories array still succeeds and yields an empty list.
        new ParseSuitCategory(new JSONObject("{\"categories\":[]}"), listener);
        // A non-numeric id fails the parse.
        new ParseSuitCategory(new JSONObject("{\"categories\":[{\"name\":\"X\",\"id\":\"twelve\"}]}"), listener);
        // Without a categories key, the parse fails.
        new ParseSuitCategory(new JSONObject("{\"items\":[]}"), listener);

        assertEquals(2, lists.size());
        assertEquals("Kurta", lists.get(0).get(1).getmName());
        assertEquals(1522, lists.get(0).get(1).getmId());
        assertEquals(0, lists.get(1).size());
        assertEquals(2, failures.size());
    }

    @Test
    public void scrollingLoadsEachNextPageOnceAndStopsAtTheLastPage() throws Exception {
        controller = TraditionalTest.open(R.id.image_styles_men);
        TraditionalActivity activity = controller.get();
        // The first local category loads its first page of suits, which holds two items.
        item(activity.findViewById(R.id.rv_suits_local), 0).performClick();
        RecyclerView suits = activity.findViewById(R.id.rv_suits);
        waitFor(() -> suits.getChildCount() == 2);

        suits.scrollBy(0, 10);
        // Sent while page 2 may still be loading; it must not cause a second request for the same
        // page.
        suits.scrollBy(0, 10); // a second move before the next page has come
        waitFor(() -> count(suits) == 4);
        // Gives any duplicate load time to arrive before the count is checked again.
        settle(1500);
        assertEquals(4, count(suits)); // page 2 came once

        // Page 2 has no next link, so scrolling to its end loads nothing more.
        suits.scrollBy(0, 2000); // to the end of the last page, which has no link
        settle(1500);
        assertEquals(4, count(suits));
    }

    @Test
    public void aPickedFaceMustBeAReadableImageThatIsNotAGif() throws Exception {
        controller = TraditionalTest.open(R.id.image_styles_men);
        TraditionalActivity activity = controller.get();
        // The gallery hands out content URIs with their types; the app's FileProvider plays it here.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif");
        ProviderInfo info = new ProviderInfo();
        info.authority = PROVIDER;
        info.grantUriPermissions = true;
        // Registers a FileProvider under PROVIDER so getUriForFile resolves through it;
        // FileProvider refuses to attach unless grantUriPermissions is true.
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        File gif = write("face.gif", GIF);
        // The GIF decodes fine, so the refusal below can only come from its image/gif type.
        assertNotNull(BitmapFactory.decodeFile(gif.getPath())); // readable: only its kind turns it away
        pickFace(activity, FileProvider.getUriForFile(app, PROVIDER, gif));
        // Rejected with a toast, and no crop screen is started.
        assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A .png name holding non-image bytes is refused too, as the second toast shows.
        pickFace(activity, Uri.fromFile(write("face.png", "not an image".getBytes())));
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The real photo passes and opens FreeCropActivity without any further toast.
        pickFace(activity, Uri.fromFile(new File(TestUtil.photo(app))));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aSecondPickReplacesOnlyASingleOnlyStyle() throws Exception {
        controller = TraditionalTest.open(R.id.image_styles_men);
        TraditionalActivity activity = controller.get();
        FrameLayout stickers = activity.findViewById(R.id.fl_stickers);
        // Waiting on the count confirms that the sticker was added before its view is read.
        pickStyle(activity, 0, 0, () -> stickers.getChildCount() == 1); // a turban
        NewStickerView turban = (NewStickerView) stickers.getChildAt(0);
        Bitmap firstTurban = turban.getBitmap();
        // The wait compares bitmap references, so it ends when the same sticker view gets a new
        // bitmap: the turban is replaced in place.
        pickStyle(activity, 0, 1, () -> turban.getBitmap() != firstTurban); // another turban takes its place
        assertEquals(1, stickers.getChildCount());

        // Category 2 adds a new sticker on each pick instead of replacing one.
        pickStyle(activity, 2, 0, () -> stickers.getChildCount() == 2); // tattoos may be many
        pickStyle(activity, 2, 1, () -> stickers.getChildCount() == 3);

        // Reopens the style chooser and switches to the women's set; the existing stickers stay.
        activity.findViewById(R.id.ll_styles).performClick();
        chooseStyles(R.id.image_styles_women);
        pickStyle(activity, 0, 0, () -> stickers.getChildCount() == 4); // a crown
        NewStickerView crown = (NewStickerView) stickers.getChildAt(3);
        Bitmap firstCrown = crown.getBitmap();
        // A second crown swaps the bitmap of the same view, so the count stays at four.
        pickStyle(activity, 0, 1, () -> crown.getBitmap() != firstCrown);
        assertEquals(4, stickers.getChildCount());
    }

    /** A 1x1 GIF. */
    private static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, 0, 0, 0, 0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0,
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    /**
     * Writes the raw bytes into the cache directory, overwriting any file with the same name.
     */
    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Taps the men face button and answers the photo picker with the given item. */
    private static void pickFace(Activity activity, Uri uri) {
        // The next started intent is taken as the picker request and answered at once with the
        // given URI.
        activity.findViewById(R.id.image_men).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs the queued main-thread work so the pick's toast or crop intent exists before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the clock run for a while, for answers that should not come. */
    private static void settle(long ms) throws InterruptedException {
        // Wall-clock deadline; each round idles for 50 ms and sleeps for 25 ms, so 1500 ms gives
        // about twenty rounds.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            TestUtil.idle(50);
            Thread.sleep(25);
        }
    }
}
