/*
 * Runs EffectsActivity on the test photo with real graphics against the local content server,
 * which serves three items per server tab. setUp finds the server panel and the two layers once:
 * the border layer shows its picture as a background, the overlay layer shows bokeh and space
 * pictures as its drawable. The helpers follow every click with an idle so posted work runs before
 * the next assertion. serverTab waits for the tab's fresh list before items are picked.
 */
package com.telrania.traditionalsuit;

import static com.telrania.traditionalsuit.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.activities.EffectsActivity;
import com.telrania.traditionalsuit.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
    private EffectsActivity mActivity;
    private View mPanel;
    private ImageView mBorder, mOverlay;

    @Before
    public void setUp() throws Exception {
        // The server and the reported GL ES 2 support must both be in place before the activity is
        // built.
        ContentServer.start();
        FiltersTest.reportGlEs2();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class)
                .putExtra(MainActivity.EXTRA_IMAGE_PATH, TestUtil.photo(RuntimeEnvironment.getApplication()));
        mActivity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        mPanel = mActivity.findViewById(R.id.fl_local_content);
        mBorder = mActivity.findViewById(R.id.image_border_bitmap);
        mOverlay = mActivity.findViewById(R.id.image_bokeh_bitmap);
        TestUtil.idle(300);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        TestUtil.idle(300);
    }

    /** The picture the bokeh and lighting overlay shows, or null. */
    private Bitmap overlay() {
        // A missing drawable also gives null, since instanceof is false for null.
        return mOverlay.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) mOverlay.getDrawable()).getBitmap() : null;
    }

    /** Opens a server tab and waits for its three items to show. */
    private RecyclerView serverTab(int id) throws InterruptedException {
        RecyclerView rv = mActivity.findViewById(R.id.rv_server_content);
        // The old adapter is remembered because the tab installs a new one; waiting for a
        // different adapter keeps the previous tab's list from passing the check.
        RecyclerView.Adapter<?> old = rv.getAdapter();
        click(id);
        assertEquals(View.VISIBLE, mPanel.getVisibility());
        waitFor(() -> rv.getAdapter() != old && rv.getAdapter().getItemCount() == 3);
        TestUtil.idle(300);
        return rv;
    }

    private static void pick(RecyclerView rv, int position) {
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Memory pressure, as on a device, while the picked picture loads.
        System.gc();
    }

    @Test
    public void effectBorderAndBlendedBokehAreSavedAndBroadcast() throws Exception {
        // Taken before Done, this list is filled later, which is why the test waits for it to
        // become non-empty.
        List<String> saved = TestUtil.donePaths(mActivity);
        RecyclerView effects = mActivity.findViewById(R.id.rv_effects);
        Object first = FiltersTest.shownFilter(mActivity);
        // Strip position 2 is a tone-curve effect, installed as a new filter object in place of
        // the first.
        effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_rv_effects).performClick();
        TestUtil.idle(300);
        Object effect = FiltersTest.shownFilter(mActivity);
        assertTrue(effect instanceof GPUImageToneCurveFilter);
        assertNotSame(first, effect);

        pick(serverTab(R.id.image_border), 0);
        waitFor(() -> mBorder.getBackground() != null);
        // Picking an item closes the panel.
        assertEquals(View.GONE, mPanel.getVisibility());

        pick(serverTab(R.id.image_bokeh), 1);
        waitFor(() -> overlay() != null);
        // The start button opens the alpha bar for the overlay.
        click(R.id.image_start);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_alpha).getVisibility());
        SeekBar alpha = mActivity.findViewById(R.id.sb_alpha);
        BeautyTest.tap(alpha, 0.5f);
        // The bar's progress is used directly as the overlay's image alpha (0..255), so a tap at
        // the middle must land in 100..155 rather than at either end.
        assertEquals(alpha.getProgress(), mOverlay.getImageAlpha());
        assertTrue(alpha.getProgress() > 100 && alpha.getProgress() < 155);

        // Done on the effects tab bakes the filter in through GPUImage's GL read-back, which does not run here.
        View save = mActivity.findViewById(R.id.fl_save);
        click(R.id.image_effects_done);
        waitFor(() -> !saved.isEmpty());
        Bitmap result = BitmapFactory.decodeFile(saved.get(0));
        // The saved picture matches the width of the fl_save container.
        assertEquals(save.getWidth(), result.getWidth());
        // The border on top at the corner; at the centre the photo's skin under the half-transparent bokeh.
        Bitmap border = BitmapFactory.decodeFile("stubs/content-server/files/effects/borders/borders_1.png");
        // The corner pixel matches the border file itself, read straight from the server's file
        // tree.
        assertEquals(border.getPixel(0, 0), result.getPixel(0, 0));
        assertNotEquals(Color.rgb(205, 150, 120), result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void deleteClearsTheShownKindAndHideKeepsIt() throws Exception {
        pick(serverTab(R.id.image_space), 0);
        waitFor(() -> overlay() != null);
        // The space tab is reopened just to hide it: hide closes the panel and leaves the overlay
        // in place.
        serverTab(R.id.image_space);
        click(R.id.image_effects_hide);
        assertEquals(View.GONE, mPanel.getVisibility());
        assertNotNull(overlay());

        pick(serverTab(R.id.image_border), 2);
        waitFor(() -> mBorder.getBackground() != null);
        serverTab(R.id.image_border);
        // Delete on the border tab clears only the border; the space overlay stays, so delete acts
        // on the kind of the open tab.
        click(R.id.image_effects_delete);
        assertNull(mBorder.getBackground());
        assertNotNull(overlay());

        serverTab(R.id.image_space);
        // Delete on the space tab clears the overlay and closes the panel.
        click(R.id.image_effects_delete);
        assertNull(overlay());
        assertEquals(View.GONE, mPanel.getVisibility());
    }

    @Test
    public void withoutNetworkTheServerTabsAskForIt() throws Exception {
        // A null active network makes the screen see no connection; tapping the bokeh tab then
        // only shows a toast, with no panel and no overlay.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.image_bokeh);
        assertEquals("please enable internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mPanel.getVisibility());
        assertNull(overlay());
    }
}
