package com.telrania.traditionalsuit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask;

/**
 * Erases parts of the image at EXTRA_IMAGE_PATH to transparency with the finger. On Done the
 * result is saved and, in sticker mode, returned with RESULT_OK. Otherwise a face picked from the
 * suit screen goes back to it as the ACTION_NOTIFY broadcast, and any other image opens
 * BgActivity or TraditionalActivity.
 */
public class EraseCropActivity extends Activity {

    /**
     * Set by CategoriesActivity before the crop: true opens BgActivity, false TraditionalActivity.
     */
    public static boolean sIsBgActivity = false;

    private EraseView mEraseView;
    private SaveBitmapTask mSaveBitmapTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_crop);

        String imagePath = getIntent().getStringExtra(MainActivity.EXTRA_IMAGE_PATH);
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        // Without a readable image there is nothing to erase.
        if (bitmap == null) {
            finish();
            return;
        }
        mEraseView = new EraseView(this, bitmap);
        ((FrameLayout) findViewById(R.id.fl_erase)).addView(mEraseView);

        findViewById(R.id.button_erase_done).setOnClickListener(v -> {
            mSaveBitmapTask = new SaveBitmapTask(this, path -> {
                if (getIntent().getBooleanExtra("android.intent.extra.STICKER_MODE", false)) {
                    setResult(RESULT_OK, new Intent().putExtra(MainActivity.EXTRA_IMAGE_PATH, path));
                } else if (TraditionalActivity.sIsResultMode) {
                    Intent intent = new Intent(TraditionalActivity.ACTION_NOTIFY);
                    intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, path);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    startActivity(new Intent(this, sIsBgActivity ? BgActivity.class
                            : TraditionalActivity.class).putExtra(MainActivity.EXTRA_IMAGE_PATH, path));
                }
                finish();
            });
            mSaveBitmapTask.execute(mEraseView.mBitmap);
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels a save still running when the screen is destroyed.
        if (mSaveBitmapTask != null && !mSaveBitmapTask.isCancelled()) {
            mSaveBitmapTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Shows a mutable copy of the image fitted to the view, and clears what the finger strokes.
     */
    private static class EraseView extends View {
        private static final float BRUSH_SIZE_DP = 30f;

        private final Bitmap mBitmap;
        private final Canvas mCanvas;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix mMatrix = new Matrix();
        private final Matrix mInverse = new Matrix();
        private final float[] mPoint = new float[2];
        private float mX, mY;

        EraseView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            mCanvas = new Canvas(mBitmap);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the image inside the view, centred. The brush keeps its size on screen.
            float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2f,
                    (h - mBitmap.getHeight() * scale) / 2f);
            mMatrix.invert(mInverse);
            mPaint.setStrokeWidth(BRUSH_SIZE_DP * getResources().getDisplayMetrics().density / scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(mBitmap, mMatrix, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touch points are mapped from the view into the bitmap.
            mPoint[0] = event.getX();
            mPoint[1] = event.getY();
            mInverse.mapPoints(mPoint);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCanvas.drawPoint(mPoint[0], mPoint[1], mPaint);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCanvas.drawLine(mX, mY, mPoint[0], mPoint[1], mPaint);
                    break;
            }
            mX = mPoint[0];
            mY = mPoint[1];
            invalidate();
            return true;
        }
    }
}
