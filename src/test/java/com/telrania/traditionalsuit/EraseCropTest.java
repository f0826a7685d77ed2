/*
 * Runs EraseCropActivity on the test photo with real graphics and checks what Done does with the
 * saved picture. The first test erases a horizontal stroke across the middle and reads the 400×600
 * result. The second walks the routes Done can take, chosen by the sticker-mode extra and two
 * static flags: result to the caller, a local broadcast to the suit screen, or the background
 * screen; with nothing set it opens the suit screen. The flags are static, so tearDown resets them
 * after every test.
 */
package com.telrania.traditionalsuit;

import static com.telrania.traditionalsuit.TestUtil.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrania.traditionalsuit.activities.BgActivity;
import com.telrania.traditionalsuit.activities.EraseCropActivity;
import com.telrania.traditionalsuit.activities.MainActivity;
import com.telrania.traditionalsuit.activities.TraditionalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseCropTest {
    private Context mContext;
    private String mPhoto;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        mContext = RuntimeEnvironment.getApplication();
        mPhoto = TestUtil.photo(mContext);
    }

    @After
    public void tearDown() {
        EraseCropActivity.sIsBgActivity = false;
        TraditionalActivity.sIsResultMode = false;
    }

    /**
     * Sticker mode travels as a boolean extra under the literal key shown, the photo path under
     * MainActivity.EXTRA_IMAGE_PATH.
     */
    private EraseCropActivity start(boolean stickerMode) {
        return Robolectric.buildActivity(EraseCropActivity.class,
                new Intent(mContext, EraseCropActivity.class)
                        .putExtra(MainActivity.EXTRA_IMAGE_PATH, mPhoto)
                        .putExtra("android.intent.extra.STICKER_MODE", stickerMode)).setup().get();
    }

    /** Clicks Done and waits for the save to finish the screen. */
    private static void done(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.button_erase_done).performClick();
        // The test polls for finishing rather than checking right after the click, since the save
        // may complete later.
        TestUtil.waitFor(activity::isFinishing);
    }

    private static void assertSaved(Intent intent) {
        // Each route must carry a picture decoding at 400 px wide, the width the erase test finds
        // for the saved 400×600 image.
        assertEquals(400, BitmapFactory.decodeFile(intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH)).getWidth());
    }

    @Test
    public void erasingMakesPixelsTransparentAndDoneOpensTheSuitScreenWithTheSavedPicture() throws Exception {
        EraseCropActivity activity = start(false);
        // The erase view is the first child placed in fl_erase.
        View eraseView = ((FrameLayout) activity.findViewById(R.id.fl_erase)).getChildAt(0);
        // The stroke runs from 40 px left to 40 px right of the view's centre, so it crosses the
        // picture's middle, pixel (200, 300) of the saved 400×600 image.
        float x = eraseView.getWidth() / 2f;
        float y = eraseView.getHeight() / 2f;
        touch(eraseView, MotionEvent.ACTION_DOWN, x - 40, y);
        touch(eraseView, MotionEvent.ACTION_MOVE, x + 40, y);
        touch(eraseView, MotionEvent.ACTION_UP, x + 40, y);

        done(activity);
        // With no flag set and sticker mode off, Done starts the suit screen with the saved path.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TraditionalActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra(MainActivity.EXTRA_IMAGE_PATH));
        assertEquals(400, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // The stroke crossed the middle of the picture; its corners stay as they were.
        assertEquals(0, Color.alpha(saved.getPixel(200, 300)));
        assertEquals(Color.rgb(90, 160, 230), saved.getPixel(5, 5));
        assertEquals(Color.rgb(200, 30, 40), saved.getPixel(200, 590));
    }

    @Test
    public void doneReturnsTheStickerBroadcastsTheFaceOrOpensTheBackgroundScreen() throws Exception {
        // Sticker mode: the path goes back as the result, whatever the other switches say.
        TraditionalActivity.sIsResultMode = true;
        EraseCropActivity sticker = start(true);
        done(sticker);
        assertEquals(Activity.RESULT_OK, shadowOf(sticker).getResultCode());
        assertSaved(shadowOf(sticker).getResultIntent());
        assertNull(shadowOf(sticker).getNextStartedActivity());

        // A face picked on the suit screen goes back to it as a local broadcast.
        List<Intent> received = new ArrayList<>();
        // The receiver is registered before the face screen starts so the broadcast cannot be
        // missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(TraditionalActivity.ACTION_NOTIFY));
        EraseCropActivity face = start(false);
        done(face);
        // The broadcast may arrive after the screen is finishing, so it is waited for separately.
        TestUtil.waitFor(() -> !received.isEmpty());
        assertSaved(received.get(0));
        // In broadcast mode no other screen is started.
        assertNull(shadowOf(face).getNextStartedActivity());

        // Result mode off and background mode on: only the flags differ from the face run.
        TraditionalActivity.sIsResultMode = false;
        EraseCropActivity.sIsBgActivity = true;
        EraseCropActivity background = start(false);
        done(background);
        Intent next = shadowOf(background).getNextStartedActivity();
        assertEquals(BgActivity.class.getName(), next.getComponent().getClassName());
        assertSaved(next);
    }
}
