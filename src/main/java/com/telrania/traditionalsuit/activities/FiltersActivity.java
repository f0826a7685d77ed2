/*
 * Loads a photo scaled to the screen into a GPUImage preview, lets the user pick one of five tabs,
 * and saves the filtered result. Tabs 0 to 3 rebuild an adjustable filter on the first decoded
 * bitmap and route the matching seek bar's value through a shared FilterAdjuster. Tab 4 bakes the
 * current preview into a new bitmap and shows an effects list whose taps swap in a pass-through
 * filter or one built from mArrFilterTypes. The state these paths share is mGPUImage, mBitmap,
 * originalBitmap and the adjuster, so the seek bars only change the filter once a tab has created
 * the adjuster. The done button hands the filtered bitmap to SaveBitmapTask, which reports the
 * saved path through an app-local broadcast before the screen closes.
 */
package com.telrania.traditionalsuit.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.Utils.GPUImageFilterTools;
import com.telrania.traditionalsuit.adapters.RvEffectsAdapter;
import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer;
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask;
import com.squareup.picasso.Picasso;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FiltersActivity extends AppCompatActivity implements RvEffectsAdapter.RvEffectsClickedListener {

    /**
     * Screen size in pixels, read once in onCreate; it bounds the decoded bitmap and sets each
     * filter tab to a fifth of the width.
     */
    private int mDisplayWidth, mDisplayHeight;

    /**
     * Icon and label highlighted last; changeClickedImageColor resets this pair before
     * highlighting a new one, then stores the new pair here.
     */
    private ImageView mIvPrev;
    private TextView mTvPrev;
    private int mFocusedColor, mUnFocusedColor;
    private GPUImage mGPUImage;
    private RecyclerView mRvFilters, mRvEffects;
    private SeekBar mSbBrightness, mSbContrast, mSbSaturation, mSbVignette;

    /**
     * Filter built by the most recent tap on tabs 0 to 3; mFilterAdjuster wraps it, and all four
     * seek bars write into it.
     */
    private GPUImageFilter mGPUImageFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageFilterTools.FilterType mFilterType;

    /**
     * Kept so that onDestroy can cancel a save that is still running.
     */
    private SaveBitmapTask mSaveBitmapTask;

    /**
     * mBitmap is the image the preview currently shows; originalBitmap keeps the first decoded
     * image so tabs 0 to 3 can start over from it.
     */
    private Bitmap mBitmap, originalBitmap;

    /**
     * Effects list position p maps to entry p - 1, because position 0 is the pass-through filter:
     * position 1 gives ACV_AIMEI and position 24 gives ACV_ZEEBRA. Reordering this array changes
     * what each effects item applies.
     */
    private final GPUImageFilterTools.FilterType[] mArrFilterTypes = new GPUImageFilterTools.FilterType[]{
            // Image filters
            GPUImageFilterTools.FilterType.ACV_AIMEI,
            GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN,
            GPUImageFilterTools.FilterType.ACV_FUGU,
            GPUImageFilterTools.FilterType.ACV_GAOLENG,
            GPUImageFilterTools.FilterType.ACV_HUAIJIU,
            GPUImageFilterTools.FilterType.ACV_JIAOPIAN,
            GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO,
            GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
            GPUImageFilterTools.FilterType.ACV_NUANXIN,
            GPUImageFilterTools.FilterType.ACV_QINGXIN,
            GPUImageFilterTools.FilterType.ACV_RIXI,
            GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01,
            GPUImageFilterTools.FilterType.ACV_CURVES02,
            GPUImageFilterTools.FilterType.ACV_CURVES03,
            GPUImageFilterTools.FilterType.ACV_AQUA,
            GPUImageFilterTools.FilterType.ACV_ARROW,
            GPUImageFilterTools.FilterType.ACV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN,
            GPUImageFilterTools.FilterType.ACV_MIXED,
            GPUImageFilterTools.FilterType.ACV_YELLOW,
            GPUImageFilterTools.FilterType.ACV_ZEEBRA};

    /**
     * Set by the Effects tab and cleared by getAndSetBitmap, which uses it to choose between
     * capturing the filtered preview and reverting to originalBitmap.
     */
    private boolean effectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels;

        // These start as views that are never attached, so the first reset in
        // changeClickedImageColor changes nothing on screen.
        mIvPrev = new ImageView(this);
        mTvPrev = new TextView(this);
        // The focused colour tints the track and thumb of all four seek bars below.
        mFocusedColor = getResources().getColor(R.color.colorPrimary);
        mUnFocusedColor = getResources().getColor(R.color.black);

        mRvFilters = findViewById(R.id.rv_filters);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvFilters.setLayoutManager(linearLayoutManager);
        RvFiltersAdapter rvFiltersAdapter = new RvFiltersAdapter();
        mRvFilters.setAdapter(rvFiltersAdapter);

        mSbBrightness = findViewById(R.id.sb_brightness);
        mSbBrightness.getProgressDrawable().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP);
        mSbBrightness.getThumb().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP);
        mSbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifts the bar by 50 before the adjuster sees it, so progress 0 gives 50 and
                // progress 50 gives 100; the tab click code applies the same offset.
                int value = progress + 50;
                // The adjuster is null until a tab has built a filter, but the render request
                // still runs either way.
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(value);
                }
                mGPUImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbContrast = findViewById(R.id.sb_contrast);
        mSbContrast.getProgressDrawable().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP);
        mSbContrast.getThumb().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP);
        mSbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Floors the value at 15, as the tab click code does: progress 10 gives 15, and
                // progress 40 stays 40.
                int value = progress < 15 ? 15 : progress;
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(value);
                }
                mGPUImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbSaturation = findViewById(R.id.sb_saturation);
        mSbSaturation.getProgressDrawable().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP);
        mSbSaturation.getThumb().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP);
        mSbSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is passed unchanged, so saturation is the only bar with neither an
                // offset nor a bound.
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(progress);
                }
                mGPUImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbVignette = findViewById(R.id.sb_vignette);
        mSbVignette.getProgressDrawable().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP);
        mSbVignette.getThumb().setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP);
        mSbVignette.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Caps the value at 70, as the tab click code does: progress 90 gives 70, and
                // progress 30 stays 30.
                int value = progress > 70 ? 70 : progress;
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(value);
                }
                mGPUImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The layout view is cast to GLSurfaceView, so sv_filters must be one or this throws
        // ClassCastException.
        SurfaceView surfaceView = findViewById(R.id.sv_filters);
        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView((GLSurfaceView) surfaceView);
        mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        Intent intent = getIntent();

        // With no path, nothing is decoded, the preview gets no image and both bitmaps stay null.
        String path = intent.getStringExtra(MainActivity.EXTRA_IMAGE_PATH);
        if (path != null) {
            try {
                // The file is decoded against the screen size; originalBitmap is then assigned the
                // same object reference, not a copy.
                mBitmap = new BitmapResizer().resizeBitmap(path, mDisplayWidth, mDisplayHeight);
                originalBitmap = mBitmap;
                mGPUImage.setImage(mBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                finish();
            }
        }

        mRvEffects = findViewById(R.id.rv_effects);
        mRvEffects.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // This activity is the click listener, so taps in the effects list arrive in
        // onRvEffectsClick.
        mRvEffects.setAdapter(new RvEffectsAdapter(getLayoutInflater(), this));

        // Captures the preview with its current filter on the UI thread and hands that bitmap to
        // SaveBitmapTask; the lambda receives the path it saved to.
        findViewById(R.id.image_done).setOnClickListener(v -> {
            mSaveBitmapTask = new SaveBitmapTask(FiltersActivity.this,
                    imagePath -> {
                        // Sends ACTION_NOTIFY_DONE as an app-local broadcast with the saved path
                        // under EXTRA_IMAGE_PATH, then closes this screen.
                        Intent broadcastIntent = new Intent(CategoriesActivity.ACTION_NOTIFY_DONE);
                        broadcastIntent.putExtra(MainActivity.EXTRA_IMAGE_PATH, imagePath);
                        LocalBroadcastManager.getInstance(FiltersActivity.this).sendBroadcast(broadcastIntent);
                        finish();
                    });

            mSaveBitmapTask.execute(mGPUImage.getBitmapWithFilterApplied());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Requests cancellation, with interruption, of a save still running when the activity is
        // destroyed.
        if (mSaveBitmapTask != null && !mSaveBitmapTask.isCancelled()) {
            mSaveBitmapTask.cancel(true);
        }
        if (mRvFilters != null) {
            mRvFilters.setAdapter(null);
        }
        if (mRvEffects != null) {
            mRvEffects.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back alone does not close the screen: only the
        // Exit button finishes it, and Cancel just dismisses the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FiltersActivity.this);
        alertDialog.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher);
        alertDialog.setPositiveButton("Exit", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }

    @Override
    public void onRvEffectsClick(int position) {
        // A negative position is ignored.
        if (position >= 0) {
            try {
                GPUImageFilter filter;
                // Position 0 builds a filter whose shaders copy each texture sample through
                // unchanged, so the current bitmap shows as it is. Any other position indexes
                // mArrFilterTypes one lower.
                if (position == 0)
                    filter = new GPUImageFilter("attribute vec4 position;\nattribute vec4 " +
                            "inputTextureCoordinate;\n \nvarying vec2 " +
                            "textureCoordinate;\n \nvoid main()\n{\n    gl_Position = " +
                            "position;\n    textureCoordinate = " +
                            "inputTextureCoordinate.xy;\n}", "varying highp vec2 " +
                            "textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n" +
                            " \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, " +
                            "textureCoordinate);\n}");
                else
                    filter = GPUImageFilterTools.createFilterForType(this, mArrFilterTypes[position - 1]);

                mGPUImage.setFilter(filter);
            } catch (Exception e) {
                // Reached for any exception while building or setting the filter, including
                // position - 1 falling past the end of mArrFilterTypes.
                Toast.makeText(this, "Failed to apply effects", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides all four seek bars and the effects list, so each tab click starts with no control
     * showing and then shows only its own.
     */
    private void hideAll() {
        mSbBrightness.setVisibility(View.GONE);
        mSbContrast.setVisibility(View.GONE);
        mSbSaturation.setVisibility(View.GONE);
        mSbVignette.setVisibility(View.GONE);
        mRvEffects.setVisibility(View.GONE);
    }

    /**
     * The adapter for the five-tab strip. The selected index is kept in pos, and the highlight is
     * applied while a row is bound.
     */
    public class RvFiltersAdapter extends RecyclerView.Adapter<RvFiltersAdapter.ViewHolder> {
        /**
         * Labels and icons are matched by index, and getItemCount counts only the labels, so both
         * arrays must stay the same length; the switch in the click handler relies on this order.
         */
        private final String[] mArrFiltersText = new String[]{"Brightness", "Contrast", "Saturation", "Vignette", "Effects"};
        private final int[] mArrFiltersImage = new int[]{R.drawable.braightness, R.drawable.contrast, R.drawable.saturation, R.drawable.vignette, R.drawable.effectsbtn};
        /**
         * Selected tab; -1 until the first tap, so no row is highlighted at the start.
         */
        private int pos = -1;

        @Override
        public RvFiltersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RvFiltersAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.item_filters, parent, false));
        }

        @Override
        public void onBindViewHolder(RvFiltersAdapter.ViewHolder holder, int position) {
            Picasso.get().load(mArrFiltersImage[position]).into(holder.mImageItemFilters);
            holder.mTextItemFilters.setText(mArrFiltersText[position]);
            holder.mLlItemFilters.setOnClickListener(v -> {
                // The position is read when the click happens, not when the row is bound, and a
                // negative value (a row with no adapter position) makes the click do nothing.
                if (holder.getAdapterPosition() >= 0) {
                    hideAll();
                    int value = 0;

                    switch (holder.getAdapterPosition()) {
                        case 0:
                            mSbBrightness.setVisibility(View.VISIBLE);
                            mFilterType = GPUImageFilterTools.FilterType.BRIGHTNESS;
                            // Uses the same offset as the seek bar listener, so the new filter
                            // starts at the bar's current setting: progress 20 gives 70.
                            value = mSbBrightness.getProgress() + 50;
                            mGPUImage.requestRender();
                            break;
                        case 1:
                            mSbContrast.setVisibility(View.VISIBLE);
                            mFilterType = GPUImageFilterTools.FilterType.CONTRAST;
                            // Applies the listener's floor of 15, so a bar left at 5 gives the new
                            // contrast filter 15.
                            value = mSbContrast.getProgress() >= 15 ? mSbContrast.getProgress() : 15;
                            mGPUImage.requestRender();
                            break;
                        case 2:
                            mSbSaturation.setVisibility(View.VISIBLE);
                            mFilterType = GPUImageFilterTools.FilterType.SATURATION;
                            value = mSbSaturation.getProgress();
                            mGPUImage.requestRender();
                            break;
                        case 3:
                            mSbVignette.setVisibility(View.VISIBLE);
                            mFilterType = GPUImageFilterTools.FilterType.VIGNETTE;
                            // Applies the listener's cap of 70, so a bar left at 100 gives the new
                            // vignette filter 70.
                            value = mSbVignette.getProgress() <= 70 ? mSbVignette.getProgress() : 70;
                            mGPUImage.requestRender();
                            break;
                        case 4:
                            // effectMode is set before getAndSetBitmap, so that call captures the
                            // preview with the current adjustment baked in, and effects then apply
                            // on top of it.
                            mRvEffects.setVisibility(View.VISIBLE);
                            effectMode = true;
                            getAndSetBitmap();
                            break;
                    }
                    // Tabs 0 to 3 always start from originalBitmap, which drops any earlier effect
                    // or adjustment. The bitmap must be set before the new filter, and the
                    // adjuster is rebuilt for that new filter and given the bar's value. Tab 4
                    // leaves mFilterAdjuster pointing at the previous filter.
                    if (holder.getAdapterPosition() <= 3) {
                        getAndSetBitmap();
                        mGPUImageFilter = GPUImageFilterTools.createFilterForType(FiltersActivity.this, mFilterType);
                        mGPUImage.setFilter(mGPUImageFilter);
                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageFilter);
                        mFilterAdjuster.adjust(value);
                        mGPUImage.requestRender();
                    }
                    // notifyDataSetChanged rebinds every row, so the check at the end of
                    // onBindViewHolder highlights the row matching pos.
                    pos = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
            // Only the selected row is highlighted during binding; the previously highlighted
            // views are reset inside changeClickedImageColor, not by rebinding.
            if (pos == position)
                changeClickedImageColor(holder.mImageItemFilters, holder.mTextItemFilters, getResources().getColor(R.color.white), getResources().getColor(R.color.black));
        }

        @Override
        public int getItemCount() {
            return mArrFiltersText.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout mLlItemFilters;
            private final ImageView mImageItemFilters;
            private final TextView mTextItemFilters;

            ViewHolder(View itemView) {
                super(itemView);
                mLlItemFilters = itemView.findViewById(R.id.ll_item_filters);
                mImageItemFilters = itemView.findViewById(R.id.image_item_filters);
                mTextItemFilters = itemView.findViewById(R.id.text_item_filters);

                // Each tab is one fifth of the screen width so that the five entries fill it: a
                // width of 1080 px gives 216 px per tab.
                mLlItemFilters.setLayoutParams(new ViewGroup.LayoutParams(mDisplayWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Picks the bitmap the next filter will run on and loads it into the preview. After an Effects
     * tap this is the captured filtered image; otherwise it is originalBitmap.
     */
    private void getAndSetBitmap() {
        if (effectMode) {
            // getBitmapWithFilterApplied renders the current image through the current filter into
            // a new bitmap, which becomes mBitmap.
            mBitmap = mGPUImage.getBitmapWithFilterApplied();
            // The capture holds the filter, so a pass-through one takes its place.
            mGPUImage.setFilter(new GPUImageFilter());
            effectMode = false;
        } else {
            // Outside effect mode the preview goes back to the first decoded image, which discards
            // any baked effect.
            mBitmap = originalBitmap;
        }
        mGPUImage.setImage(mBitmap);
    }

    /**
     * Resets the old pair to 0.8 scale with the unfocused colour and no background. It then gives
     * the new icon the focused background and tint, and animates the icon and label to 0.9 over
     * 250 ms. The label takes colorPrimary whatever focusedColor is passed in, and the new pair is
     * stored so the next call can reset it.
     */
    private void changeClickedImageColor(ImageView image, TextView text, int focusedColor, int unfocusedColor) {
        mIvPrev.setBackgroundResource(0);
        mIvPrev.setScaleX(0.8f);
        mIvPrev.setScaleY(0.8f);
        mTvPrev.setScaleX(0.8f);
        mTvPrev.setScaleY(0.8f);
        mIvPrev.setColorFilter(unfocusedColor);
        mTvPrev.setTextColor(unfocusedColor);
        image.setBackgroundResource(R.drawable.focused_bg);
        image.setColorFilter(focusedColor);
        text.setTextColor(getResources().getColor(R.color.colorPrimary));
        image.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
        text.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
        mIvPrev = image;
        mTvPrev = text;
    }
}
