/*
 * Lets the user paint hair color over an image read from the file path passed in the launching
 * intent, then saves the result and returns its path. onCreate wires the toolbar views, a
 * horizontal color picker and the paint view. Toolbar taps go through onStickerPaintActivityClick,
 * which moves the highlight with setColorFilter and passes mode, undo and redo on to the paint
 * view. Done captures the paint view as a bitmap and hands it to a background save task; the
 * task's callback sets RESULT_OK with the saved path and finishes. onDestroy cancels a pending
 * save and detaches the picker's adapter.
 */
package com.telrania.traditionalsuit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask;
import com.telrania.traditionalsuit.view.CircleImageView;
import com.telrania.traditionalsuit.view.KtStickerPaintView;

public class StickerPaintActivity extends Activity {
    private KtStickerPaintView mStickerPaintView;
    private RecyclerView mRvHairColors;
    /**
     * Tint for the highlighted toolbar item and the selected color name; mDeactivatedColor tints
     * every other one. Both are resolved in onCreate before any highlighting runs.
     */
    private int mActivatedColor;
    private int mDeactivatedColor;
    private ImageView mImageUndo;
    private ImageView mImageRedo;
    private ImageView mImageSingleMode;
    private ImageView mImageMultiMode;
    private ImageView mImageDone;
    private TextView mTextUndo;
    private TextView mTextRedo;
    private TextView mTextSingleMode;
    private TextView mTextMultiMode;
    private TextView mTextDone;
    /**
     * Set only when Done is chosen, so onDestroy checks it for null before cancelling.
     */
    private SaveBitmapTask mSaveBitmapTask;
    /**
     * Swatch colors shown in the picker, indexed by adapter position. They are in the same order
     * as mArrHairColors, so swatch 3 (colorPeanutThumbnail) paints with colorPeanut. Both arrays
     * hold 20 entries, so the hair_color_names array, which sets the item count, must not be
     * longer.
     */
    private final int[] mArrHairThumbnailColors = { R.color.colorBrownThumbnail,
    R.color.colorCoffeeThumbnail, R.color.colorMochaThumbnail,
    R.color.colorPeanutThumbnail, R.color.colorCarobThumbnail, R.color.colorHickoryThumbnail,
    R.color.colorWoodThumbnail, R.color.colorPecanThumbnail, R.color.colorWalnutThumbnail,
    R.color.colorCaramelThumbnail, R.color.colorGingerBreadThumbnail, R.color.colorSyrupThumbnail,
    R.color.colorChocolateThumbnail, R.color.colorTortillaThumbnail, R.color.colorUmberThumbnail,
    R.color.colorTawnyThumbnail, R.color.colorBrunetteThumbnail, R.color.colorCinnamonThumbnail,
    R.color.colorPennyThumbnail, R.color.colorCedarThumbnail };
    /**
     * Brush colors applied when a swatch is tapped; only the thumbnail array is used for display.
     */
    private final int[] mArrHairColors = { R.color.colorBrown, R.color.colorCoffee, R.color.colorMocha,
    R.color.colorPeanut, R.color.colorCarob, R.color.colorHickory,
    R.color.colorWood, R.color.colorPecan, R.color.colorWalnut, R.color.colorCaramel,
    R.color.colorGingerBread, R.color.colorSyrup, R.color.colorChocolate,
    R.color.colorTortilla, R.color.colorUmber, R.color.colorTawny, R.color.colorBrunette,
    R.color.colorCinnamon, R.color.colorPenny, R.color.colorCedar };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_paint);
        mActivatedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        mDeactivatedColor = ContextCompat.getColor(this, R.color.black);
        // Init Views
        mImageUndo = findViewById(R.id.image_undo);
        mImageRedo = findViewById(R.id.image_redo);
        mImageSingleMode = findViewById(R.id.image_single_mode);
        mImageMultiMode = findViewById(R.id.image_multi_mode);
        mImageDone = findViewById(R.id.image_done);
        mTextUndo = findViewById(R.id.text_undo);
        mTextRedo = findViewById(R.id.text_redo);
        mTextSingleMode = findViewById(R.id.text_single_mode);
        mTextMultiMode = findViewById(R.id.text_multi_mode);
        mTextDone = findViewById(R.id.text_done);
        // Set default selection on Views
        setColorFilter(R.id.ll_single_mode);
        mRvHairColors = findViewById(R.id.rv_hair_colors);
        mRvHairColors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Init Recycler View's Adapter
        mRvHairColors.setAdapter(new RvHairColorsAdapter());

        mStickerPaintView = findViewById(R.id.sticker_paint_view);
         //Create a bitmap object and set it to KtStickerPaintView
        String mImagePath = getIntent().getStringExtra(MainActivity.EXTRA_IMAGE_PATH);
        // Without the extra, no bitmap is set. BitmapFactory.decodeFile returns null for a file it
        // cannot decode, and that null is passed on unchanged.
        if(mImagePath != null) {
            mStickerPaintView.setBitmap(BitmapFactory.decodeFile(mImagePath));
        }
    }
    @Override
    protected void onDestroy() {
        // Cancels a save that is still in progress when the activity goes away; if Done was never
        // pressed the field is null and this is skipped.
        if(mSaveBitmapTask != null && !mSaveBitmapTask.isCancelled()) {
            mSaveBitmapTask.cancel(true);
        }
        // detach the adapter
        mRvHairColors.setAdapter(null);
        super.onDestroy();
    }
    /**
     * Click listener of the mode, undo, redo and done views
     * @param v view clicked
     */
    public void onStickerPaintActivityClick(View v) {
        // Each branch first moves the highlight to the pressed item; an id not listed here does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_single_mode:
                // The highlight marks the last pressed item, so after undo or redo it no longer
                // shows which mode is current.
                setColorFilter(R.id.ll_single_mode);
                mStickerPaintView.setMultiColorMode(false);
                break;
            case R.id.ll_multi_mode:
                setColorFilter(R.id.ll_multi_mode);
                mStickerPaintView.setMultiColorMode(true);
                break;
            case R.id.ll_undo:
                setColorFilter(R.id.ll_undo);
                mStickerPaintView.onUndoClick();
                break;
            case R.id.ll_redo:
                setColorFilter(R.id.ll_redo);
                mStickerPaintView.onRedoClick();
                break;
            case R.id.ll_done:
                setColorFilter(R.id.ll_done);
                // The brush is hidden before capture so it is not drawn into the saved image.
                mStickerPaintView.setBrushVisibility(false);
                mStickerPaintView.setDrawingCacheEnabled(true);
                // The callback puts the saved file path into the result intent under the same
                // extra key used for the input path, then closes the activity with RESULT_OK.
                mSaveBitmapTask = new SaveBitmapTask(this, imagePath -> {
                    Intent intent = new Intent();
                    intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                });
                // The bitmap is built from the drawing cache while caching is still enabled, and
                // caching is switched off right after.
                mSaveBitmapTask.execute(Bitmap.createBitmap(mStickerPaintView.getDrawingCache()));
                mStickerPaintView.setDrawingCacheEnabled(false);
                break;
        }
    }
    /**
     * Set color filter on Views
     *
     * @param id Id of view to update
     */
    private void setColorFilter(int id) {
        mImageUndo.setColorFilter(mDeactivatedColor);
        mImageRedo.setColorFilter(mDeactivatedColor);
        mImageSingleMode.setColorFilter(mDeactivatedColor);
        mImageMultiMode.setColorFilter(mDeactivatedColor);
        mImageDone.setColorFilter(mDeactivatedColor);
        mTextUndo.setTextColor(mDeactivatedColor);
        mTextRedo.setTextColor(mDeactivatedColor);
        mTextSingleMode.setTextColor(mDeactivatedColor);
        mTextMultiMode.setTextColor(mDeactivatedColor);
        mTextDone.setTextColor(mDeactivatedColor);
        switch (id) {
            case R.id.ll_single_mode:
                mImageSingleMode.setColorFilter(mActivatedColor);
                mTextSingleMode.setTextColor(mActivatedColor);
                break;
            case R.id.ll_multi_mode:
                mImageMultiMode.setColorFilter(mActivatedColor);
                mTextMultiMode.setTextColor(mActivatedColor);
                break;
            case R.id.ll_undo:
                mImageUndo.setColorFilter(mActivatedColor);
                mTextUndo.setTextColor(mActivatedColor);
                break;
            case R.id.ll_redo:
                mImageRedo.setColorFilter(mActivatedColor);
                mTextRedo.setTextColor(mActivatedColor);
                break;
            case R.id.ll_done:
                mImageDone.setColorFilter(mActivatedColor);
                mTextDone.setTextColor(mActivatedColor);
                break;
        }
    }
    /**
     * Adapter to set the hair colors to Recycler View
     */
    private class RvHairColorsAdapter extends RecyclerView.Adapter<RvHairColorsAdapter.ViewHolder> {
        /**
         * Display names loaded once from resources; their count is the item count.
         */
        private final String[] mArrHairColorNames;
        /**
         * Position whose name is drawn in mActivatedColor; it starts at the first item.
         */
        private int mViewPosition = 0;
        RvHairColorsAdapter() {
            // Initialize String array of Hair color names
            mArrHairColorNames = StickerPaintActivity.this.getResources()
                    .getStringArray(R.array.hair_color_names);
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ViewHolder(getLayoutInflater()
                    .inflate(R.layout.item_rv_hair_colors, viewGroup, false));
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            // Set hair color on color filter
            viewHolder.mCiv.setColorFilter(ContextCompat.getColor(StickerPaintActivity.this,
                    mArrHairThumbnailColors[position]), PorterDuff.Mode.SCREEN);
            // Set Hair color name
            viewHolder.mTextName.setText(mArrHairColorNames[position]);
            // Set Hair color on item click of Recycler View
            viewHolder.mLl.setOnClickListener(v -> {
                        // Reads the position at click time, because the bound position can be
                        // stale after changes. It is -1 while the row is being removed or laid out
                        // again.
                        if (viewHolder.getAdapterPosition() >= 0) {
                            // Set color to view
                            mStickerPaintView.setBrushColor(ContextCompat.getColor(StickerPaintActivity.this,
                                    mArrHairColors[viewHolder.getAdapterPosition()]));
                            // A full rebind follows so the previously selected name loses its
                            // highlight and the new one gains it.
                            mViewPosition = viewHolder.getAdapterPosition();
                            notifyDataSetChanged();
                        }
                    });
            // Set on every bind, not only on click, because a recycled holder keeps the text color
            // of the row it showed before.
            viewHolder.mTextName.setTextColor(mViewPosition == position ? mActivatedColor : mDeactivatedColor);
        }
        @Override
        public int getItemCount() {
            return mArrHairColorNames.length;
        }
        /**
         * Class to initialize views of items of Recycler View
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout mLl;
            private final CircleImageView mCiv;
            private final TextView mTextName;
            ViewHolder(View view) {
                super(view);
                mLl = view.findViewById(R.id.ll);
                mCiv = view.findViewById(R.id.civ_hair_color);
                mTextName = view.findViewById(R.id.text_name);
            }
        }
    }
}
