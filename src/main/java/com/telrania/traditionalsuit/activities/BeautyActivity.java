/*
 * Edits a photo given by file path. The image is resized to the screen, shown in a BeautyView, and
 * changed with tools picked from a bottom bar. Foundation and hair color show a horizontal row of
 * color swatches whose clicks set the view's color. Smoothing and whitening show a seek bar whose
 * release runs the skin SDK on a background thread and shows its result. Erase clears the shader
 * and zoom attaches a multi-touch listener. The done button saves the view's current bitmap and
 * broadcasts the saved path locally before closing. mBitmap stays the unedited source for every
 * SDK run, and mIsFoundationMode picks which swatch row the adapter shows and how it draws it.
 */
package com.telrania.traditionalsuit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amnix.skinsmoothness.AmniXSkinSmooth;
import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.Utils.MultiTouchListener;
import com.telrania.traditionalsuit.backgroundtasks.BitmapResizer;
import com.telrania.traditionalsuit.backgroundtasks.SaveBitmapTask;
import com.telrania.traditionalsuit.view.BeautyView;
import com.telrania.traditionalsuit.view.CircleImageView;

public class BeautyActivity extends Activity {

    private TextView mTextFoundation;
    private TextView mTextHairColor;
    private TextView mTextRemove;
    private TextView mTextZoom;

    private ImageView mImageFoundation;
    private ImageView mImageHairColor;
    private ImageView mImageRemove;
    private ImageView mImageZoom;


    private TextView mTextLine;
    private BeautyView mBeautyView;
    private RecyclerView mRvBeauty;
    private RvBeautyAdapter mRvBeautyAdapter;

    /**
     * Previously highlighted tool label and icon; onCreate starts them as detached views so the
     * first changeClickedImageColor call has something to reset.
     */
    private TextView mTvPrev;
    private ImageView mIvPrev;
    /**
     * Set in onCreate to white (icon tint of the active tool) and black (tint of inactive tools).
     */
    private int mActivatedColor;
    private int mDeactivatedColor;

    /**
     * Resized source image; SDK results go to processed and never overwrite it, so the "original"
     * button can always restore it.
     */
    private Bitmap mBitmap;
    /**
     * True selects row 0 of mArrBeauty and plain swatch images, false selects row 1 with tinted
     * hair thumbnails.
     */
    private boolean mIsFoundationMode = true;

    /**
     * Kept so onDestroy can cancel a save still in progress.
     */
    private SaveBitmapTask mSaveBitmapTask;


    private ImageView mBeautyimg,mWhitningimg;
    private TextView mBeautytxt,mWhitningtxt;

    /**
     * Written by the background SDK task and read in onPostExecute on the main thread.
     */
    private Bitmap processed;
    /**
     * Loading overlay shown while an SDK run is in progress.
     */
    private LinearLayout loadbaritem;
    /**
     * Decides what a seek bar release runs: true runs smoothing, false runs whitening.
     */
    boolean beauty = false;



    /**
     * One shared SDK instance; each run stores a bitmap, initializes, processes, takes the result
     * and uninitializes.
     */
    private final AmniXSkinSmooth amniXSkinSmooth = AmniXSkinSmooth.getInstance();

    /**
     * Two rows of 26 color resource ids, row 0 for foundation and row 1 for hair. Index 0 is black
     * in both rows, and hair mode draws it untinted as the "none" entry.
     */
    private final int[][] mArrBeauty = {{R.color.black, R.color.colorFoundation01,
            R.color.colorFoundation02, R.color.colorFoundation03, R.color.colorFoundation04,
            R.color.colorFoundation05, R.color.colorFoundation06, R.color.colorFoundation07,
            R.color.colorFoundation08, R.color.colorFoundation09, R.color.colorFoundation010,
            R.color.colorFoundation011, R.color.colorFoundation012, R.color.colorFoundation013,
            R.color.colorFoundation014, R.color.colorFoundation015, R.color.colorFoundation016,
            R.color.colorFoundation017, R.color.colorFoundation018, R.color.colorFoundation019,
            R.color.colorFoundation020, R.color.colorFoundation021, R.color.colorFoundation022,
            R.color.colorFoundation023, R.color.colorFoundation024, R.color.colorFoundation025},
            {R.color.black, R.color.colorHair01,
                    R.color.colorHair02, R.color.colorHair03, R.color.colorHair04,
                    R.color.colorHair05, R.color.colorHair06, R.color.colorHair07,
                    R.color.colorHair08, R.color.colorHair09, R.color.colorHair010,
                    R.color.colorHair011, R.color.colorHair012, R.color.colorHair013,
                    R.color.colorHair014, R.color.colorHair015, R.color.colorHair016,
                    R.color.colorHair017, R.color.colorHair018, R.color.colorHair019,
                    R.color.colorHair020, R.color.colorHair021, R.color.colorHair022,
                    R.color.colorHair023, R.color.colorHair024, R.color.colorHair025},
    };
    /**
     * Its range and meaning change with the tool: 0 to 1000 starting at 500 for smoothing, 0 to 20
     * starting at 5 for whitening.
     */
    SeekBar beutybar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final float width = displayMetrics.widthPixels;
        // The action bar height is subtracted so the resized bitmap fits the space below the bar.
        final float height = displayMetrics.heightPixels - getActionBarHeight();

        mIvPrev = new ImageView(this);
        mTvPrev = new TextView(this);
        mActivatedColor = getResources().getColor(R.color.white);
        mDeactivatedColor = getResources().getColor(R.color.black);

        loadbaritem = findViewById(R.id.loadbaritem);
        mImageFoundation = findViewById(R.id.image_foundation);
        mImageHairColor = findViewById(R.id.image_hair_color);
        mImageRemove = findViewById(R.id.image_remove);
        mImageZoom = findViewById(R.id.image_zoom);


        mBeautyimg = findViewById(R.id.blemishimg);
        mWhitningimg = findViewById(R.id.whitningimg);


        mTextFoundation = findViewById(R.id.text_foundation);
        mTextHairColor = findViewById(R.id.text_hair_color);
        mTextRemove = findViewById(R.id.text_remove);
        mTextZoom = findViewById(R.id.text_zoom);
        mBeautytxt = findViewById(R.id.blemishtext);
        mWhitningtxt = findViewById(R.id.whitningtext);

        beutybar =findViewById(R.id.beutybar);

        beutybar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        beutybar.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        mTextLine = findViewById(R.id.text_line);

        // Foundation is the starting tool, which matches the initial true value of
        // mIsFoundationMode.
        changeClickedImageColor(mImageFoundation, mTextFoundation, mActivatedColor, mDeactivatedColor);

        mRvBeauty = findViewById(R.id.rv_beauty);
        mRvBeauty.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mBeautyView = findViewById(R.id.beauty_view);

        setAdapterForRvBeauty();
        // Starts with no color effect until a swatch is picked.
        mBeautyView.setNoneShader();

        final String imagePath =
                getIntent().getStringExtra(MainActivity.EXTRA_IMAGE_PATH);

        try {
            // Scales the file to fit the screen size. On failure finish() does not leave onCreate,
            // so setBitmap below still runs with mBitmap null. The SDK methods return early in
            // that case.
            mBitmap = new BitmapResizer().resizeBitmap(imagePath, (int) width, (int) height);

        }catch (Exception e){
            e.printStackTrace();
            finish();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            finish();
        }
        mBeautyView.setBitmap(mBitmap);

        // Saves the view's bitmap with the current effect applied. The callback then broadcasts
        // ACTION_NOTIFY_DONE with the saved file path and closes the screen.
        findViewById(R.id.image_beauty_done).setOnClickListener(view -> {
            mSaveBitmapTask = new SaveBitmapTask(this, savedFilePath -> {
                final Intent intent = new Intent(CategoriesActivity.ACTION_NOTIFY_DONE);
                intent.putExtra(MainActivity.EXTRA_IMAGE_PATH, savedFilePath);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
            });
            mSaveBitmapTask.execute(mBeautyView.getBitmap());
        });

        // Shows the unedited source again and hides the seek bar until a slider tool is chosen
        // again.
        findViewById(R.id.original).setOnClickListener(view -> {
            beutybar.setVisibility(View.GONE);

            mBeautyView.setBitmap(mBitmap);

        });

        // Only onStopTrackingTouch acts, so dragging costs nothing and each release starts exactly
        // one background run.
        beutybar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               // The integer progress becomes the SDK strength as a float. For example, the
               // smoothing default of 500 becomes smoothR 500f.
               if(beauty)
                   BeutifySetUp(seekBar.getProgress());
               else
                   WhitningSetUp(seekBar.getProgress());
            }
        });

    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the task's worker thread if it is running.
        if (mSaveBitmapTask != null && !mSaveBitmapTask.isCancelled()) {
            mSaveBitmapTask.cancel(true);
        }
        if (mRvBeauty != null) {
            // Detaching the adapter drops the list's hold on this inner-class adapter, which
            // refers to the activity.
            mRvBeauty.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once; only the Exit button finishes,
        // and the dialog cannot be dismissed by tapping outside.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> finish())
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * Runs smoothing at strength smoothR (0 to 1000 from the seek bar) with whitening 0. Every run
     * starts again from mBitmap, so a smoothing run discards any earlier whitening instead of
     * adding to it.
     */
    public void BeutifySetUp(float smoothR) {
        if (mBitmap == null) {
            return;
        }
        loadbaritem.setVisibility(View.VISIBLE);

        // Each seek bar release starts a new task, and all tasks share the same SDK instance and
        // the same processed field.
        new AsyncTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground(Void... voids) {
                // mBitmap is stored before initSdk, then the combined pass and the separate
                // smoothing and whitening passes run with the same values. WhitningSetUp uses the
                // same order.
                amniXSkinSmooth.storeBitmap(mBitmap, false);
                amniXSkinSmooth.initSdk();
                amniXSkinSmooth.startFullBeauty(smoothR, 0f);
                amniXSkinSmooth.startSkinSmoothness(smoothR);
                amniXSkinSmooth.startSkinWhiteness(0f);
                processed = amniXSkinSmooth.getBitmapAndFree();
                amniXSkinSmooth.unInitSdk();
                return null;
            }

            @Override
            protected void onPostExecute(Void b) {
                super.onPostExecute(b);
                loadbaritem.setVisibility(View.GONE);

                // A null result leaves the displayed image unchanged and only shows a toast.
                if (processed != null) {
                    mBeautyView.setBitmap(processed);

                } else {
                    Toast.makeText(BeautyActivity.this, "Process Failed!", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Runs whitening at strength whiteR (0 to 20 from the seek bar, default 5) with smoothing 0,
     * starting from mBitmap like BeutifySetUp.
     */
    public void WhitningSetUp(float whiteR) {
        if (mBitmap == null) {
            return;
        }
        // The overlay stays visible until onPostExecute hides it.
        loadbaritem.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground(Void... voids) {
                amniXSkinSmooth.storeBitmap(mBitmap, false);
                amniXSkinSmooth.initSdk();
                amniXSkinSmooth.startFullBeauty(0f, whiteR);
                amniXSkinSmooth.startSkinSmoothness(0f);
                amniXSkinSmooth.startSkinWhiteness(whiteR);
                processed = amniXSkinSmooth.getBitmapAndFree();
                amniXSkinSmooth.unInitSdk();
                return null;
            }

            @Override
            protected void onPostExecute(Void b) {
                super.onPostExecute(b);
                loadbaritem.setVisibility(View.GONE);

                if (processed != null) {
                    mBeautyView.setBitmap(processed);
                } else {
                    Toast.makeText(BeautyActivity.this, "Process Failed!", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    public void onBeautyMainCategoryClick(View view) {
        // The touch listener is cleared first, so pan and zoom stay active only until another tool
        // is picked.
        mBeautyView.setOnTouchListener(null);
        switch (view.getId()) {
            // Smoothing tool. setProgress does not start a run, because the listener only acts
            // when a touch stops.
            case R.id.ll_blemish:
                changeClickedImageColor(mBeautyimg, mBeautytxt, mActivatedColor, mDeactivatedColor);
                mRvBeauty.setVisibility(View.GONE);
                mTextLine.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.VISIBLE);
                beutybar.setVisibility(View.VISIBLE);
                beauty = true;
                beutybar.setMax(1000);
                beutybar.setProgress(500);


                break;
            // Rebuilding the adapter switches to the foundation row and resets the selection to
            // index 0.
            case R.id.ll_foundation:
                changeClickedImageColor(mImageFoundation, mTextFoundation, mActivatedColor, mDeactivatedColor);
                mRvBeauty.setVisibility(View.VISIBLE);
                mTextLine.setVisibility(View.VISIBLE);
                beutybar.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.GONE);
                mIsFoundationMode = true;
                setAdapterForRvBeauty();
                break;
            // Same as foundation, but the rebuilt adapter uses the hair row and tinted thumbnails.
            case R.id.ll_hair_color:
                changeClickedImageColor(mImageHairColor, mTextHairColor, mActivatedColor, mDeactivatedColor);
                mRvBeauty.setVisibility(View.VISIBLE);
                mTextLine.setVisibility(View.VISIBLE);
                beutybar.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.GONE);
                mIsFoundationMode = false;
                setAdapterForRvBeauty();
                break;
            case R.id.ll_remove:
                changeClickedImageColor(mImageRemove, mTextRemove, mActivatedColor, mDeactivatedColor);
                // Clears the color effect; no list or seek bar is shown for this tool.
                mBeautyView.eraseShader();
                beutybar.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.GONE);
                mRvBeauty.setVisibility(View.GONE);
                mTextLine.setVisibility(View.GONE);
                break;
            // Whitening tool, using the smaller 0 to 20 range and 5 as a starting value.
            case R.id.ll_whitning:
                changeClickedImageColor(mWhitningimg, mWhitningtxt, mActivatedColor, mDeactivatedColor);
                mRvBeauty.setVisibility(View.GONE);
                mTextLine.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.VISIBLE);
                beutybar.setVisibility(View.VISIBLE);
                beauty = false;
                beutybar.setMax(20);
                beutybar.setProgress(5);
                break;
            case R.id.ll_zoom:
                changeClickedImageColor(mImageZoom, mTextZoom, mActivatedColor, mDeactivatedColor);
                mRvBeauty.setVisibility(View.GONE);
                findViewById(R.id.original).setVisibility(View.GONE);
                beutybar.setVisibility(View.GONE);
                mTextLine.setVisibility(View.GONE);
                // Attaches pan and zoom to the image; the next category click removes it.
                mBeautyView.setOnTouchListener(new MultiTouchListener(null));
                break;
        }
    }

    /**
     * A fresh adapter is created each time so its selection starts at 0 and it binds with the
     * current mode.
     */
    private void setAdapterForRvBeauty() {
        if (mRvBeautyAdapter != null) {
            mRvBeautyAdapter = null;
        }
        mRvBeautyAdapter = new RvBeautyAdapter(mIsFoundationMode ? mArrBeauty[0] : mArrBeauty[1]);
        mRvBeauty.setAdapter(mRvBeautyAdapter);
    }

    /**
     * Returns the theme's action bar size in pixels, or 0 when the theme does not define it. For
     * example, 56dp on a density 3.0 screen gives 168.
     */
    private int getActionBarHeight() {
        final TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Un-highlights the previous tool (no background, scale 0.8, black tint). It then highlights
     * iv and tv: focused background, white icon, colorPrimary text, and a 250 ms grow to 0.9.
     * Clicking the active tool again resets it and then highlights it again.
     */
    private void changeClickedImageColor(ImageView iv, TextView tv, int activatedColor,
                                         int deactivatedColor) {
        mIvPrev.setBackgroundResource(0);
        mIvPrev.setScaleX(0.8f);
        mIvPrev.setScaleY(0.8f);
        mTvPrev.setScaleX(0.8f);
        mTvPrev.setScaleY(0.8f);

        mIvPrev.setColorFilter(deactivatedColor);
        mTvPrev.setTextColor(deactivatedColor);


        iv.setBackgroundResource(R.drawable.focused_bg);
        iv.setColorFilter(activatedColor);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));

        iv.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
        tv.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();

        mIvPrev = iv;
        mTvPrev = tv;
    }

    /**
     * Swatch list for the foundation and hair tools. mPos is the selected index, which is drawn
     * with a tick icon.
     */
    private class RvBeautyAdapter extends RecyclerView.Adapter<RvBeautyAdapter.ViewHolder> {
        /**
         * 현재 선택된 아이템 인덱스
         */
        private int mPos = 0;
        /**
         * One row of mArrBeauty, 26 entries, shared with setAdapterForRvBeauty.
         */
        private final int[] mArrIcons;

        private RvBeautyAdapter(int[] array) {
            mArrIcons = array;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_paint, parent,
                    false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // In foundation mode the swatch image is the color resource itself. In hair mode
            // position 0 shows untinted black and the other positions show the hair thumbnail
            // tinted with SCREEN blending.
            if (mIsFoundationMode) {
                holder.mCivBeauty.setImageResource(mArrIcons[position]);
            } else {
                if (position == 0) {
                    //0번째 포지션 = None
                    holder.mCivBeauty.setImageResource(mArrIcons[0]);
                    holder.mCivBeauty.setColorFilter(null);
                } else {
                    //헤어 컬러 모드에서 setColorFilter 적용
                    holder.mCivBeauty.setImageResource(R.drawable.icon_thumbnail_hair);
                    holder.mCivBeauty.setColorFilter(ContextCompat.getColor(BeautyActivity.this,
                            mArrIcons[position]), PorterDuff.Mode.SCREEN);
                }
            }
            // The click passes the color resource id at the holder's current position. When the
            // holder has no valid position (-1), the shader is cleared instead. Position 0 in hair
            // mode sends R.color.black like any other entry.
            holder.mCivBeauty.setOnClickListener(view -> {
                if (holder.getAdapterPosition() >= 0) {
                    mBeautyView.setColor(mArrIcons[holder.getAdapterPosition()]);
                } else {
                    //유효한 포지션이 없으면 쉐이더 효과 지움
                    mBeautyView.setNoneShader();
                }
                //선택한 아이템 포지션 저장
                mPos = holder.getAdapterPosition();
                //선택 표시를 갱신하기 위해 다시 바인딩
                notifyDataSetChanged();
            });
            // The selected row's swatch is replaced by the tick icon. In hair mode its tint is
            // removed first so the tick is not colored. Other rows get their swatch image set
            // again on every bind, so a recycled holder does not keep an old tick.
            if (mPos == position) {
                //선택된 아이템에 체크 표시
                if (mIsFoundationMode) {
                    holder.mCivBeauty.setImageResource(R.drawable.icon_effect_tick_transperent);
                } else {
                    holder.mCivBeauty.setColorFilter(null);
                    holder.mCivBeauty.setImageResource(R.drawable.icon_effect_tick_transperent);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Always 26, the length of either row.
            return mArrIcons.length;
        }

        /**
         * Caches the circular swatch view civ_paint from item_rv_paint.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final CircleImageView mCivBeauty;

            ViewHolder(View v) {
                super(v);
                mCivBeauty = v.findViewById(R.id.civ_paint);
            }
        }
    }
}
