/*
 * Drives MachoActivity under Robolectric with a test photo, tapping category and style items and
 * checking the stickers that land in fl_stickers. open builds the activity with the photo path
 * extra and keeps its controller so tearDown can destroy it. pick taps a category and then a
 * style, idling in between so the style list can refill. Sticker bitmaps are compared against the
 * style drawable scaled to half size. The first test also checks that Done writes a picture the
 * size of the save frame and then finishes the activity.
 */
package com.telrania.traditionalsuit;

import static com.telrania.traditionalsuit.TestUtil.waitFor;
import static com.telrania.traditionalsuit.TraditionalTest.bitmapOf;
import static com.telrania.traditionalsuit.TestUtil.idle;
import static com.telrania.traditionalsuit.TraditionalTest.item;
import static com.telrania.traditionalsuit.TraditionalTest.resource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.telrania.traditionalsuit.activities.MachoActivity;
import com.telrania.traditionalsuit.activities.MainActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 7: macho styles as stickers on the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachoTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; it stays null when a test never opens the activity, which tearDown checks
     * before destroying.
     */
    private ActivityController<MachoActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Called before each test, so every test starts with the server up.
        ContentServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private MachoActivity open() throws Exception {
        // setup() runs the whole create-to-resume sequence, so the returned activity already has
        // its views laid out.
        controller = Robolectric.buildActivity(MachoActivity.class, new Intent(app, MachoActivity.class)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, TestUtil.photo(app))).setup();
        return controller.get();
    }

    /** Taps a category, then one of its styles. */
    private static void pick(Activity activity, int category, int position) {
        item(activity.findViewById(R.id.rv_macho_category), category).performClick();
        // Gives the style list time to refill for the new category before one of its items is
        // tapped.
        idle(100);
        item(activity.findViewById(R.id.rv_macho_sub_category), position).performClick();
    }

    private static Bitmap half(int drawable) {
        Bitmap bitmap = resource(drawable);
        // Integer halving, so an odd width such as 101 becomes 50; scaling is unfiltered, and
        // sameAs compares pixels exactly, so the activity's sticker has to be scaled the same way
        // to match.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
    }

    @Test
    public void menAndWomenStylesBecomeStickersAndDoneSavesThePicture() throws Exception {
        MachoActivity activity = open();
        FrameLayout save = activity.findViewById(R.id.fl_save);
        // The save frame is as wide as the bitmap shown in image_main, which is why the saved
        // picture can later be checked against the frame's size.
        assertEquals(save.getLayoutParams().width, bitmapOf(activity.findViewById(R.id.image_main)).getWidth());
        FrameLayout stickers = activity.findViewById(R.id.fl_stickers);
        // Five categories, first style of each, give five stickers from the men's set.
        for (int category = 0; category < 5; category++) {
            pick(activity, category, 0); // hair, moustache, beard, brows, lens
        }
        // Switches to the women's set; its second category reading Lips shows that the category
        // list has changed.
        activity.findViewById(R.id.ll_women).performClick();
        idle(100);
        View lips = item(activity.findViewById(R.id.rv_macho_category), 1);
        assertEquals("Lips", ((TextView) lips.findViewById(R.id.text_bg_category)).getText().toString());
        for (int category = 0; category < 5; category++) {
            pick(activity, category, 0); // hair, lips, lens, brows, lashes
        }
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < stickers.getChildCount(); i++) {
            keys.add(((NewStickerView) stickers.getChildAt(i)).getKeyValue());
        }
        // Ten stickers keyed 0 to 9 in pick order, so the keys keep counting across the switch
        // instead of restarting.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), keys);
        assertTrue(((NewStickerView) stickers.getChildAt(0)).getBitmap().sameAs(half(R.drawable.image_styles_men_hair_01)));
        assertTrue(((NewStickerView) stickers.getChildAt(9)).getBitmap().sameAs(half(R.drawable.image_macho_women_lashes_01)));

        // The list is read before the click and polled afterwards until the save adds a path to
        // it.
        List<String> path = TestUtil.donePaths(app);
        activity.findViewById(R.id.image_done).performClick();
        waitFor(() -> !path.isEmpty());
        Bitmap saved = BitmapFactory.decodeFile(path.get(0));
        // The saved file takes the save frame's on-screen size.
        assertEquals(save.getWidth(), saved.getWidth());
        assertEquals(save.getHeight(), saved.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pairedStylesKeepTwoAndOthersOne() throws Exception {
        MachoActivity activity = open();
        FrameLayout stickers = activity.findViewById(R.id.fl_stickers);
        pick(activity, 0, 0);
        // Same category, second style: the child count stays at one.
        pick(activity, 0, 1); // a second hair replaces the first
        assertEquals(1, stickers.getChildCount());
        assertTrue(((NewStickerView) stickers.getChildAt(0)).getBitmap().sameAs(half(R.drawable.image_styles_men_hair_02)));

        pick(activity, 3, 0);
        pick(activity, 3, 1); // brows come in pairs
        // Two brows plus the one hair give three children.
        assertEquals(3, stickers.getChildCount());
        pick(activity, 3, 2); // a third brow replaces the newer of the pair
        assertEquals(3, stickers.getChildCount());
        // The newer brow at index 2 now shows brows_03, while the older one at index 1 still shows
        // brows_01.
        assertTrue(((NewStickerView) stickers.getChildAt(2)).getBitmap().sameAs(half(R.drawable.image_macho_men_brows_03)));
        assertTrue(((NewStickerView) stickers.getChildAt(1)).getBitmap().sameAs(half(R.drawable.image_macho_men_brows_01)));
    }
}
