/*
 * Drives BgActivity, opened on the test photo with the content server running, through clicks and
 * touches and checks what it shows and saves. setUp builds the activity and keeps its StickerView,
 * and each test then opens bottom-bar tabs and picks items from lists that fill later, polling
 * with waitFor until views settle. The helpers share mActivity and mStickerView: addFromServer
 * walks a category list to its first item, textTool clicks one entry of the text tool bar, and tap
 * sends a down and up pair to the sticker view. maxAlphaOf and paintOf read back what a text
 * sticker draws and the paint it draws with, and the first test ends by clicking done and decoding
 * the file whose path comes back.
 */
package com.telrania.traditionalsuit;

import static com.telrania.traditionalsuit.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.ColorPickerView;
import com.telrania.traditionalsuit.TextSticker.StickerView;
import com.telrania.traditionalsuit.TextSticker.TextSticker;
import com.telrania.traditionalsuit.activities.BgActivity;
import com.telrania.traditionalsuit.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Job 9: the background screen with server backgrounds, stickers, overlays and text stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    /**
     * The activity under test; JUnit makes a new test instance for each test and setUp builds a
     * new activity, so no state carries from one test to the next.
     */
    private BgActivity mActivity;
    /**
     * The sticker canvas that the selection checks, tap and maxAlphaOf all go through.
     */
    private StickerView mStickerView;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built so that the server backgrounds, stickers and
        // overlays the tests wait for can load.
        ContentServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The photo path goes in under MainActivity.EXTRA_IMAGE_PATH, the same extra the other
        // editing screens in these tests are opened with.
        Intent intent = new Intent(context, BgActivity.class)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, TestUtil.photo(context));
        // setup() runs the lifecycle through resume, so the views are laid out and can be looked
        // up right after.
        mActivity = Robolectric.buildActivity(BgActivity.class, intent).setup().get();
        mStickerView = mActivity.findViewById(R.id.sv_main);
    }

    @Test
    public void backgroundsStickersOverlaysAndTextAreSavedAndReturned() throws Exception {
        ViewPager pager = mActivity.findViewById(R.id.viewpager);
        // The adapter is only present after some waiting, so the page titles are read once waitFor
        // has seen it.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("Palace", pager.getAdapter().getPageTitle(0));
        assertEquals("Studio", pager.getAdapter().getPageTitle(1));

        // A local background, then the "more" entry opens the server backgrounds.
        mActivity.findViewById(R.id.ll_bg).performClick();
        RecyclerView local = mActivity.findViewById(R.id.rv_bg_local);
        // More than three children are needed because the fourth, index 3, is clicked next.
        waitFor(() -> local.getChildCount() > 3);
        ImageView background = mActivity.findViewById(R.id.image_background);
        // Index 3 is a plain local background: the view's bitmap must equal the image_background18
        // resource decoded the same way.
        local.getChildAt(3).performClick();
        assertTrue(((BitmapDrawable) background.getDrawable()).getBitmap().sameAs(
                BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.image_background18)));
        // Index 0 does not set a background; it opens the ll_background panel of server
        // backgrounds, checked just below.
        local.getChildAt(0).performClick();
        View panel = mActivity.findViewById(R.id.ll_background);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // grid() gives null until the sub-category list exists inside the pager and has an
        // adapter, so this one condition polls through both steps.
        waitFor(() -> grid(pager) != null && grid(pager).getChildCount() > 0);
        // Picking a server image closes the panel at once, but the picture arrives later; the wait
        // holds until the view's bitmap is 144 px wide.
        grid(pager).getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 144);

        // A server sticker and a server overlay, each through its category.
        FrameLayout stickers = mActivity.findViewById(R.id.fl_stickers);
        // Each call expects one more child in fl_stickers than before: the sticker makes 1, the
        // overlay 2.
        addFromServer(R.id.ll_stickers, stickers, 1);
        addFromServer(R.id.ll_overlays, stickers, 2);

        // A text sticker.
        mActivity.findViewById(R.id.ll_text).performClick();
        // Tool 0 of the text tool bar adds a text sticker, which becomes the current sticker.
        textTool(0);
        assertTrue(mStickerView.getCurrentSticker() instanceof TextSticker);

        // Taken before the done click so the saved path lands in this list; the wait then holds
        // until exactly one path has arrived.
        List<String> paths = TestUtil.donePaths(mActivity);
        mActivity.findViewById(R.id.image_done).performClick();
        waitFor(() -> paths.size() == 1);
        assertTrue(mActivity.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(paths.get(0));
        // The server background shows beside the photo, the photo's sky above the stickers.
        assertEquals(0xFFFADCCC, saved.getPixel(2, 2));
        assertEquals(Color.rgb(90, 160, 230), saved.getPixel(30, 20));
    }

    @Test
    public void textToolsEditAndStyleTheSelectedText() throws Exception {
        mActivity.findViewById(R.id.ll_text).performClick();
        textTool(0);
        TextSticker text = (TextSticker) mStickerView.getCurrentSticker();
        // The centre of the sticker view, which the third test also taps to select the text.
        float cx = mStickerView.getWidth() / 2f, cy = mStickerView.getHeight() / 2f;

        // Double tap: the dialog edits the text.
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at one point make a double tap; within each tap the up comes 50 ms
        // after the down.
        tap(cx, cy, t);
        tap(cx, cy, t + 100);
        // The latest dialog is the edit dialog that the double tap opened.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialogEditText)).setText("Namaste");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The text is only checked once the dialog has closed.
        waitFor(() -> !edit.isShowing());
        assertEquals("Namaste", text.getText());

        // Tools 1 to 3 switch on bold, italic and underline, read back from the sticker's private
        // TextPaint as fake bold, a skew of -0.25 and underline.
        textTool(1);
        textTool(2);
        textTool(3);
        TextPaint paint = paintOf(text);
        assertTrue(paint.isFakeBoldText());
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);
        assertTrue(paint.isUnderlineText());

        // Kept so the font change shows up as a change in the sticker's measured width.
        int width = text.getWidth();
        textTool(4);
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = fonts.getListView();
        int mono = 0;
        // Searches the font list by adapter item for DejaVuSansMono; that entry must be in the
        // list for the loop to stop.
        while (!"DejaVuSansMono".equals(list.getAdapter().getItem(mono))) {
            mono++;
        }
        // Clicking the found position picks that font, and the wait below holds until the dialog
        // closes.
        list.performItemClick(null, mono, mono);
        waitFor(() -> !fonts.isShowing());
        assertNotEquals(width, text.getWidth());

        textTool(5);
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour dialog's custom frame holds the ColorPickerView as its first child.
        ColorPickerView picker = (ColorPickerView) ((ViewGroup) colours.findViewById(R.id.custom)).getChildAt(0);
        // One cell is the picker's inner width divided by 8; an up event half a cell in and 3.5
        // cells down hits the middle of the first column of the fourth row.
        float cell = (picker.getWidth() - picker.getPaddingLeft() - picker.getPaddingRight()) / 8f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                picker.getPaddingLeft() + cell / 2, picker.getPaddingTop() + cell * 3.5f, 0));
        // The colour is read before confirming; maxAlphaOf then looks for that RGB among drawn
        // pixels and expects it fully opaque, 255.
        int colour = picker.getSelectedColor();
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !colours.isShowing());
        assertEquals(255, maxAlphaOf(colour));

        // Size progress 50 must give a text size of 150 in the paint and a taller sticker than
        // before.
        int height = text.getHeight();
        textTool(6);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_size).getVisibility());
        ((SeekBar) mActivity.findViewById(R.id.sb_size)).setProgress(50);
        assertEquals(150f, paint.getTextSize(), 0f);
        assertTrue(text.getHeight() > height);
        mActivity.findViewById(R.id.button_size_ok).performClick();

        textTool(7);
        ((SeekBar) mActivity.findViewById(R.id.sb_shadow)).setProgress(40);
        // Shadow progress 40 must give a shadow radius of 5.
        assertEquals(5f, paint.getShadowLayerRadius(), 0f);
        mActivity.findViewById(R.id.button_shadow_ok).performClick();

        textTool(8);
        ((SeekBar) mActivity.findViewById(R.id.sb_opacity)).setProgress(153);
        // Opacity is measured in the drawn pixels rather than read from the paint, and after
        // progress 153 the text colour's alpha must lie strictly between 100 and 140.
        int alpha = maxAlphaOf(colour);
        assertTrue("alpha " + alpha, alpha > 100 && alpha < 140);
    }

    @Test
    public void textToolsActOnlyOnASelectedTextWhichItsIconDeletes() throws Exception {
        mActivity.findViewById(R.id.ll_text).performClick();
        textTool(0);
        TextSticker text = (TextSticker) mStickerView.getCurrentSticker();
        long t = SystemClock.uptimeMillis();
        // A tap at (1, 1), away from the centred text, leaves no sticker selected.
        tap(1, 1, t);
        assertNull(mStickerView.getCurrentSticker());
        // With nothing selected the bold tool only shows a toast and leaves the paint as it was.
        textTool(1);
        assertEquals("please add text ", ShadowToast.getTextOfLatestToast());
        assertFalse(paintOf(text).isFakeBoldText());

        // Selected again, then the delete icon at its right top corner removes it.
        float w = mStickerView.getWidth(), h = mStickerView.getHeight();
        // Later taps are a second apart, far wider than the 100 ms that made the double tap in the
        // test above.
        tap(w / 2, h / 2, t + 1000);
        assertSame(text, mStickerView.getCurrentSticker());
        // The test takes the text as centred and shrunk to fit but never enlarged: a 1200 by 300
        // text in a 600 by 800 view gives min(1, 0.5, 2.67) = 0.5.
        float scale = Math.min(1f, Math.min(w / text.getWidth(), h / text.getHeight()));
        // The right top corner of that centred box; with the numbers above, x = (600 + 600) / 2 =
        // 600 and y = (800 - 150) / 2 = 325.
        tap((w + text.getWidth() * scale) / 2, (h - text.getHeight() * scale) / 2, t + 2000);
        assertNull(mStickerView.getCurrentSticker());
        // The centre tap selects nothing now, so the text is gone from the view.
        tap(w / 2, h / 2, t + 3000);
        assertNull(mStickerView.getCurrentSticker());
    }

    /**
     * Returns null instead of a grid without an adapter, so a waitFor condition can test both with
     * one null check.
     */
    private static RecyclerView grid(ViewPager pager) {
        RecyclerView grid = pager.findViewById(R.id.rv_bg_sub_category);
        return grid != null && grid.getAdapter() != null ? grid : null;
    }

    /** Opens the panel of a bottom-bar tab, picks its first category and then its first item. */
    private void addFromServer(int tab, FrameLayout stickers, int count) throws Exception {
        RecyclerView list = mActivity.findViewById(R.id.rv_stickers);
        View panel = mActivity.findViewById(R.id.fl_stickers_or_overlays);
        // The tab opens nothing until its category list has come from the server.
        waitFor(() -> {
            // Clicked again on every poll while the panel is hidden; once it shows, the loop only
            // waits for the list.
            if (panel.getVisibility() != View.VISIBLE) {
                mActivity.findViewById(tab).performClick();
            }
            // Two children are expected here, both for the category list and, later, for the first
            // category's item list.
            return list.getChildCount() == 2;
        });
        // Kept so the next wait can tell when the list has swapped to the item adapter.
        RecyclerView.Adapter<?> categories = list.getAdapter();
        list.getChildAt(0).performClick();
        // The first item is tapped once its picture shows in place of the 96 px spinner.
        waitFor(() -> list.getAdapter() != categories && list.getChildCount() == 2
                && ((ImageView) list.getChildAt(0).findViewById(R.id.image_rv_stickers)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.image_rv_stickers)).getDrawable()).getBitmap().getWidth() > 96);
        list.getChildAt(0).performClick();
        // count is the child total fl_stickers must reach after this add, so the caller passes 1
        // and then 2.
        waitFor(() -> stickers.getChildCount() == count);
    }

    private void textTool(int position) throws Exception {
        RecyclerView tools = mActivity.findViewById(R.id.rv_text);
        // Scrolled first because a tool outside the visible part of the bar has no view holder
        // until it is laid out.
        tools.scrollToPosition(position);
        waitFor(() -> tools.findViewHolderForAdapterPosition(position) != null);
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A wait on a condition that is already true lets the click's effects settle before the
        // caller checks them.
        waitFor(() -> true);
    }

    private void tap(float x, float y, long time) {
        // Down and up share one down time and the up is 50 ms later, so each call is a quick tap.
        mStickerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        mStickerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The highest alpha among the drawn pixels of the text sticker view that have the colour's RGB. */
    private int maxAlphaOf(int colour) {
        // The whole sticker view is drawn, so the background and other stickers count too wherever
        // their RGB is close to the colour.
        Bitmap bitmap = Bitmap.createBitmap(mStickerView.getWidth(), mStickerView.getHeight(), Bitmap.Config.ARGB_8888);
        mStickerView.draw(new Canvas(bitmap));
        int max = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // A pixel counts when each channel is within 7 of the colour's, leaving room for
                // edge blending.
                if (Math.abs(Color.red(p) - Color.red(colour)) < 8 && Math.abs(Color.green(p) - Color.green(colour)) < 8
                        && Math.abs(Color.blue(p) - Color.blue(colour)) < 8) {
                    max = Math.max(max, Color.alpha(p));
                }
            }
        }
        // 0 when no pixel is near the colour.
        return max;
    }

    private static TextPaint paintOf(TextSticker sticker) throws Exception {
        // mTextPaint is private in TextSticker, so reflection reads the paint the sticker draws
        // with to check bold, skew, underline, size and shadow.
        Field field = TextSticker.class.getDeclaredField("mTextPaint");
        field.setAccessible(true);
        return (TextPaint) field.get(sticker);
    }
}
