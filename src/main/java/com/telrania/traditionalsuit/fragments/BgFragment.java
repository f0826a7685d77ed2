/*
 * Shows a two-column grid of background images for one reference code and reports a tapped image
 * to the host activity. newInstance packs the code and a width into the arguments. onCreateView
 * sizes the cells from that width and starts the fetch, and the fetched JSON goes to
 * ParseNewBgSubCategory, whose list becomes the adapter. Each cell loads its image with Picasso
 * and, on tap, passes that item's image value to the activity's IBgClickListener.onBgClick. The
 * adapter's view holders read mWidth and mHeight from the fragment, so those must be set before
 * any holder is created.
 */
package com.telrania.traditionalsuit.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseNewBgSubCategory;
import com.telrania.traditionalsuit.json.pojo.BgSubCategoryPojo;
import com.telrania.traditionalsuit.presenter.IBgClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class BgFragment extends Fragment {

    /**
     * Cell size in pixels, set in onCreateView from the width argument and read by each ViewHolder
     * the adapter creates; both stay 0 if the fragment has no arguments.
     */
    private int mWidth, mHeight;
    private RecyclerView mRvBgSubCategory;

    /**
     * Use this factory rather than the constructor, because onCreateView reads both values back by
     * these exact keys; the width is the total that gets split across two columns.
     */
    public static BgFragment newInstance(int refCode, int width) {
        BgFragment fragment = new BgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("com.android.bundle.BG_REF_CODE", refCode);
        bundle.putInt("com.android.bundle.BG_IMAGE_WIDTH", width);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = getLayoutInflater().inflate(R.layout.fragment_bg, container, false);
        mRvBgSubCategory = mRootView.findViewById(R.id.rv_bg_sub_category);
        // The grid is set here so the list can lay out while the fetch is pending; parseJson later
        // installs a fresh two-column grid together with the adapter.
        mRvBgSubCategory.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        if (getArguments() != null) {
            // Integer division halves the width for two columns and the height keeps a fixed ratio
            // to it; for example, width 400 gives 200, and (int) (200 * 1.3888888f) gives 277
            // because the cast truncates.
            mWidth = (getArguments().getInt("com.android.bundle.BG_IMAGE_WIDTH") / 2);
            mHeight = (int) (mWidth * 1.3888888f);
            // A fetch starts each time the view is created, and only when arguments exist.
            getJsonObject(getArguments().getInt("com.android.bundle.BG_REF_CODE"));
        }
        return mRootView;
    }

    /**
     * On failure only a log line is written, so the grid stays empty and nothing retries.
     */
    private void getJsonObject(final int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int ref_code) {
                parseJson(jsonObject);
                Log.e("loaded", ref_code + "");
            }

            @Override
            public void onError(String message) {
                Log.e("failed", refCode + "");
            }
        });
    }

    /**
     * If parsing fails, onFailed does nothing and no adapter is ever set.
     */
    private void parseJson(JSONObject jsonObject) {
        new ParseNewBgSubCategory(jsonObject, new ParseNewBgSubCategory.OnJsonParsingListener() {
            @Override
            public void onFinished(List<BgSubCategoryPojo> bgSubCategoryPojoList) {
                mRvBgSubCategory.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                mRvBgSubCategory.setAdapter(new RvBgSubCategoryAdapter(bgSubCategoryPojoList));
                Log.e("size", String.valueOf(bgSubCategoryPojoList.size()));
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    private class RvBgSubCategoryAdapter extends RecyclerView.Adapter<RvBgSubCategoryAdapter.ViewHolder> {

        private final List<BgSubCategoryPojo> mList;

        RvBgSubCategoryAdapter(List<BgSubCategoryPojo> bgSubCategoryPojoList) {
            this.mList = bgSubCategoryPojoList;
        }

        @NonNull
        @Override
        public RvBgSubCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_new_bg_sub_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The placeholder shows until Picasso has loaded the item's image into the cell.
            Picasso.get()
                    .load(mList.get(position).getImage())
                    .placeholder(R.drawable.image_place_holder)
                    .into(holder.mImageMain);
            holder.mImageMain.setOnClickListener(v -> {
                // The host activity must implement IBgClickListener or this cast throws
                // ClassCastException; getActivity() is null once the fragment is detached, which
                // the check below covers.
                IBgClickListener bgClickListener = (IBgClickListener) getActivity();
                if (bgClickListener != null && holder.getAdapterPosition() >= 0) {
                    // Position is read at click time, so a recycled holder reports the row it
                    // currently shows, and is -1 while the cell is being removed or laid out again.
                    bgClickListener.onBgClick(mList.get(holder.getAdapterPosition()).getImage());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImageMain;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                mImageMain = itemView.findViewById(R.id.image);
                // The image gets a fixed pixel size from the fragment's fields plus 5-pixel
                // margins on each side, so each cell takes mWidth + 10 by mHeight + 10 pixels.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
                layoutParams.setMargins(5, 5, 5, 5);
                mImageMain.setLayoutParams(layoutParams);
            }
        }
    }
}
