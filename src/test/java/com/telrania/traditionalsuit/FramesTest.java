/*
 * Tests the frames flow under native graphics. Categories and template lists arrive over the
 * network. Tapping a template hands its JSON to ParseJson, which fills FramesActivity's static
 * thirdtypeLayout and starts FrameEditActivity for a result. The editor builds slots that take a
 * picked photo, respond to touch and save a composite. setUp stores the hub photo in the editor's
 * companion mPath before the frames activity is built. openTemplate and openEditor wait for the
 * parsed template, take the started intent, build the editor from it and wait until its last layer
 * has a width. The static baseurl and thirdtypeLayout are shared by the frames activity, the
 * editor and these tests.
 */
package com.telrania.traditionalsuit;

import static com.telrania.traditionalsuit.TestUtil.pixel;
import static com.telrania.traditionalsuit.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrania.traditionalsuit.activities.FrameEditActivity;
import com.telrania.traditionalsuit.activities.FramesActivity;
import com.telrania.traditionalsuit.json.pojo.ThirdtypeTemplatePojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.RequestQueue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 10: frame categories and templates from the server, the frame editor and its save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {

    /**
     * Pixels are compared against SKIN exactly, both at the centre of a slot holding the test
     * photo and at the centre of the fallback photo.
     */
    private static final int SKIN = Color.rgb(205, 150, 120);
    private Context mContext;
    private FramesActivity mFrames;
    /**
     * Kept so the editor's result can be returned to the frames activity with the same intent that
     * started the editor.
     */
    private Intent mEditorIntent;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // As the hub does before it opens the frames.
        FrameEditActivity.Companion.setMPath(TestUtil.photo(mContext));
        mFrames = Robolectric.buildActivity(FramesActivity.class).setup().get();
    }

    @Test
    public void templateFilledWithAPickedPhotoIsSavedAndReturnedToTheHub() throws Exception {
        ViewPager pager = categories();
        // Page 1, titled Shapes, is the page the next line opens.
        assertEquals("Classic", pager.getAdapter().getPageTitle(0));
        assertEquals("Shapes", pager.getAdapter().getPageTitle(1));
        // Taps the second template on the Shapes page and builds the editor it starts.
        FrameEditActivity editor = openTemplate(1, 1);
        ViewGroup container = editor.findViewById(R.id.container);
        // Template t4: its background, a diamond-masked photo slot and a plain photo slot.
        assertEquals(3, container.getChildCount());
        // Child 2 is the plain slot. Its first child before picking is the placeholder, held by
        // reference so the wait below can tell when it has been replaced.
        ViewGroup plainSlot = (ViewGroup) container.getChildAt(2);
        View placeholder = plainSlot.getChildAt(0);

        editor.findViewById(R.id.gallery).performClick();
        // The gallery button starts a GET_CONTENT pick for a result. The test answers it itself
        // with a file URI of the test photo.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(TestUtil.photo(mContext)))));
        // The picked photo loads asynchronously. The slot is done when it again has exactly one
        // child and that child is no longer the placeholder object.
        waitFor(() -> plainSlot.getChildCount() == 1 && plainSlot.getChildAt(0) != placeholder);

        // Taken before the click, so the list exists by the time the save reports its path.
        List<String> paths = TestUtil.donePaths(editor);
        editor.findViewById(R.id.save).performClick();
        // Saving is asynchronous; the wait ends when one path has arrived.
        waitFor(() -> paths.size() == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        // The editor's OK result is passed back to the frames screen by hand, with the original
        // intent. On OK the frames screen finishes too.
        shadowOf(mFrames).receiveResult(mEditorIntent, Activity.RESULT_OK, null);
        assertTrue(mFrames.isFinishing());

        Bitmap saved = BitmapFactory.decodeFile(paths.get(0));
        // (2, 2) lies on the template background, away from both slots.
        assertEquals(0xFFE8F0E8, saved.getPixel(2, 2));
        View masked = ((ViewGroup) container.getChildAt(1)).getChildAt(0);
        // Slot centres are turned into container coordinates with getLeft and getTop. The test
        // takes those coordinates to be the saved image's coordinates.
        assertEquals(0xFF757575, saved.getPixel(masked.getLeft() + masked.getWidth() / 2, masked.getTop() + masked.getHeight() / 2));
        // The plain slot's centre shows the picked photo.
        assertEquals(SKIN, saved.getPixel(plainSlot.getLeft() + plainSlot.getWidth() / 2, plainSlot.getTop() + plainSlot.getHeight() / 2));
    }

    @Test
    public void photoInASlotScalesWithTwoFingersAndMovesWithOne() throws Exception {
        FrameEditActivity editor = openTemplate(0, 1);
        // Template t2: its background and one plain photo slot, 240 px square here, holding
        // the 200 px placeholder at its centre.
        View photo = ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.container)).getChildAt(1)).getChildAt(0);
        // Before any gesture, the 200 px photo centred in the 240 px view leaves a 20 px margin on
        // every side, so (10, 10) is transparent.
        assertEquals(0, Color.alpha(pixel(photo, 10, 10)));

        // One timestamp serves every event; the assertions look only at positions.
        long t = 0;
        photo.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 70, 120));
        // The second finger goes down with pointer index 1 packed into the action through
        // ACTION_POINTER_INDEX_SHIFT. The fingers start 100 px apart.
        photo.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 120, 170, 120));
        // The fingers spread from 100 px to 200 px apart, a factor of two. The 200 px photo grows
        // to about 400 px, wider than the 240 px view, so (10, 10) becomes covered.
        photo.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 20, 120, 220, 120));
        // The second finger lifts before the first, the order in which a two-finger gesture ends.
        photo.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 120, 220, 120));
        photo.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 20, 120));
        assertEquals(255, Color.alpha(pixel(photo, 10, 10)));

        // A one-finger drag of 150 px to the right follows. If the enlarged photo spans about -80
        // to 320, it moves to about 70 to 470. That uncovers x = 10 while x = 100 stays covered.
        photo.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 120, 120));
        photo.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 270, 120));
        photo.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 270, 120));
        assertEquals(0, Color.alpha(pixel(photo, 10, 10)));
        assertEquals(255, Color.alpha(pixel(photo, 100, 120)));
    }

    @Test
    public void photoSlotsShowTheHubPhotoWhenTheTemplateImagesFail() throws Exception {
        categories();
        // baseurl is static. Its value is saved here and put back once the editor is open, before
        // anything else reads it.
        String baseUrl = FramesActivity.baseurl;
        // Template images that fail to load (here a wrong folder) leave the slots to the hub photo.
        FramesActivity.baseurl = baseUrl + "missing/";
        // The JSON itself still comes from the real folder through the saved baseUrl. Only image
        // paths resolved against the changed static fail.
        mFrames.ParseJson(baseUrl + "templates/t4.json");
        FrameEditActivity editor = openEditor();
        // Restored only after openEditor has waited for the editor's layers to be laid out.
        FramesActivity.baseurl = baseUrl;
        ViewGroup container = editor.findViewById(R.id.container);
        // The photo slot, built last, draws the photo: its face at the centre.
        View photo = ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        assertEquals(SKIN, pixel(photo, photo.getWidth() / 2, photo.getHeight() / 2));
        // The slot whose mask failed to load takes a touch like any other.
        View maskedPhoto = ((ViewGroup) ((ViewGroup) container.getChildAt(1)).getChildAt(0)).getChildAt(0);
        // There is no assertion on these two events; the check is only that dispatching them
        // throws nothing.
        maskedPhoto.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 20, 20));
        maskedPhoto.dispatchTouchEvent(event(0, MotionEvent.ACTION_UP, 20, 20));
    }

    @Test
    public void templateJsonBecomesLayersWithTheirSubLayers() throws Exception {
        categories();
        // The template path below is built on this base URL, checked once the pager exists.
        assertEquals("http://127.0.0.1:8642/files/frames/", FramesActivity.baseurl);
        mFrames.ParseJson(FramesActivity.baseurl + "templates/t1.json");
        // Parsing is asynchronous, and thirdtypeLayout reaching one entry marks its end.
        waitFor(() -> FramesActivity.thirdtypeLayout.size() == 1);
        ThirdtypeTemplatePojo template = FramesActivity.thirdtypeLayout.get(0);
        assertEquals("group", template.getType());
        assertEquals(600, template.getHeight());
        // Layer 0 is the background, with a src relative to baseurl. Layer 1 is a slot whose
        // second sublayer is its mask.
        ThirdtypeTemplatePojo.Layers background = template.getLayersArrayList().get(0);
        assertEquals("bg_frame", background.getName());
        assertEquals("images/t1_bg.png", background.getSrc());
        ThirdtypeTemplatePojo.Layers slot = template.getLayersArrayList().get(1);
        assertEquals(100, slot.getX());
        ThirdtypeTemplatePojo.Layers.SubLayers mask = slot.getSubLayersArrayList().get(1);
        assertEquals("mask_circle", mask.getName());
        assertEquals("images/mask_circle.png", mask.getImageSrc());
        // Parsing a template also starts the editor. This intent is taken off the queue here so
        // the next parse's start can be counted on its own.
        assertEquals(FrameEditActivity.class.getName(), shadowOf(mFrames).getNextStartedActivity().getComponent().getClassName());
        // A template of two frames takes the first one's place and opens one editor.
        mFrames.ParseJson(FramesActivity.baseurl + "test/two_frames.json");
        // peek waits without removing the intent. The single get then takes the editor intent, and
        // the null from the second get shows that only one editor started for two frames.
        waitFor(() -> shadowOf(mFrames).peekNextStartedActivity() != null);
        shadowOf(mFrames).getNextStartedActivity();
        assertNull(shadowOf(mFrames).getNextStartedActivity());
        // The list now holds one entry per frame of the new template.
        assertEquals(2, FramesActivity.thirdtypeLayout.size());

        // A file without "layers", and a file the server lacks: no template and no editor.
        AtomicInteger finished = new AtomicInteger();
        // The bad files change nothing that could be polled, so the test reaches the app's private
        // Volley queue by reflection and counts finished requests instead.
        Field queue = MyApplication.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(MyApplication.getInstance())).addRequestFinishedListener(request -> finished.incrementAndGet());
        mFrames.ParseJson(FramesActivity.baseurl + "categories_1182.json");
        mFrames.ParseJson(FramesActivity.baseurl + "templates/none.json");
        // A request counts as finished on success or error, so two means both files have been
        // handled.
        waitFor(() -> finished.get() == 2);
        // Exactly one toast is shown across the two bad files.
        assertEquals(1, ShadowToast.shownToastCount());
        // The two entries from before remain, so a failed parse leaves earlier results in place.
        assertEquals(2, FramesActivity.thirdtypeLayout.size());
        assertNull(shadowOf(mFrames).getNextStartedActivity());
    }

    /** The category pager, once the categories have come from the server. */
    private ViewPager categories() throws Exception {
        ViewPager pager = mFrames.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    /** Taps a template in a category page and opens the editor it starts, built with its slots. */
    private FrameEditActivity openTemplate(int page, int position) throws Exception {
        categories().setCurrentItem(page);
        // A page's fragment and its list may not exist yet, and templates(page) returns null until
        // they do. The wait also needs more than position children before tapping.
        waitFor(() -> templates(page) != null && templates(page).getChildCount() > position);
        // The click goes to the thumbnail view inside the row, not to the row itself.
        templates(page).getChildAt(position).findViewById(R.id.image_rv_frames_sub_category).performClick();
        return openEditor();
    }

    private FrameEditActivity openEditor() throws Exception {
        // Both callers reach this point with thirdtypeLayout expected to hold exactly one
        // template, so a two-frame template would never satisfy this wait.
        waitFor(() -> FramesActivity.thirdtypeLayout.size() == 1);
        // The frames screen starts the editor for a result. Its intent is kept in mEditorIntent so
        // the first test can send a result back against it.
        ShadowActivity.IntentForResult started = shadowOf(mFrames).getNextStartedActivityForResult();
        mEditorIntent = started.intent;
        FrameEditActivity editor = Robolectric.buildActivity(FrameEditActivity.class, mEditorIntent).setup().get();
        ViewGroup container = editor.findViewById(R.id.container);
        // The editor counts as ready once the container has children and the last one has been
        // laid out with a width.
        waitFor(() -> container.getChildCount() > 0 && container.getChildAt(container.getChildCount() - 1).getWidth() > 0);
        return editor;
    }

    private RecyclerView templates(int page) {
        // Fragment list positions are taken to match pager pages. A page with no fragment yet
        // gives null, so the caller keeps waiting.
        if (mFrames.getSupportFragmentManager().getFragments().size() <= page) {
            return null;
        }
        RecyclerView grid = (RecyclerView) mFrames.getSupportFragmentManager().getFragments().get(page).getView();
        // A grid with no adapter is also treated as not ready.
        return grid != null && grid.getAdapter() != null ? grid : null;
    }

    /** A touch event with one pointer (x, y) or two (x, y, x2, y2). */
    static MotionEvent event(long time, int action, float... xy) {
        // The pointer count is half the number of values: two values give one pointer, four give
        // two. An odd trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes 0 and 1, matching the index shifted into
            // POINTER_DOWN and POINTER_UP by the callers.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both the given time. Meta and button state are zero, x and
        // y precision are 1, and device, edge flags, source and flags are zero.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
