/*
 * Shows a two-column grid of frame previews for one reference code and hands the tapped frame's
 * JSON to the host activity. newInstance stores the code and a width, and onCreateView saves the
 * width and starts LoadFramesSubCategory, whose result list becomes the adapter. Each cell shows
 * its preview image through Picasso and, when tapped, passes getFrameJson() to the activity's
 * IBgClickListener.onBgClick. Cells are sized from mWidth, which must be set before the adapter
 * creates holders.
 */
package com.telrania.traditionalsuit.fragments;

import android.os.Bundle;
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
import com.telrania.traditionalsuit.fromserver.LoadFramesSubCategory;
import com.telrania.traditionalsuit.json.pojo.FramesSubCategoryPojo;
import com.telrania.traditionalsuit.presenter.IBgClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FramesFragment extends Fragment {

    /**
     * Side length in pixels for every cell, used as given rather than halved; it stays 0 when no
     * arguments were supplied.
     */
    private int mWidth;
    private RecyclerView mRvBgSubCategory;

    public static FramesFragment newInstance(int refCode, int width) {
        FramesFragment fragment = new FramesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("com.android.bundle.FRAMES_REF_CODE", refCode);
        bundle.putInt("com.android.bundle.FRAMES_IMAGE_WIDTH", width);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = getLayoutInflater().inflate(R.layout.fragment_bg, container, false);
        mRvBgSubCategory = mRootView.findViewById(R.id.rv_bg_sub_category);
        // Set up front so the empty list can lay out before loading finishes; the loader callback
        // later installs a new two-column grid.
        mRvBgSubCategory.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        if (getArguments() != null) {
            mWidth = getArguments().getInt("com.android.bundle.FRAMES_IMAGE_WIDTH");
            loadFramesSubCategory(getArguments().getInt("com.android.bundle.FRAMES_REF_CODE"));
        }
        return mRootView;
    }

    private void loadFramesSubCategory(int refCode) {
        // The loader reports only success; on a fetch or parse failure this callback never runs
        // and no adapter is set.
        new LoadFramesSubCategory(refCode, framesSubCategoryPojos -> {
            mRvBgSubCategory.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            mRvBgSubCategory.setAdapter(new RvFramesSubCategoryAdapter(framesSubCategoryPojos));
        });
    }

    private class RvFramesSubCategoryAdapter extends RecyclerView.Adapter<RvFramesSubCategoryAdapter.ViewHolder> {

        private final List<FramesSubCategoryPojo> mList;

        RvFramesSubCategoryAdapter(List<FramesSubCategoryPojo> framesSubCategoryPojoList) {
            this.mList = framesSubCategoryPojoList;
        }

        @NonNull
        @Override
        public RvFramesSubCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_frames_sub_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Picasso.get()
                    .load(mList.get(position).getPreviewImage())
                    .placeholder(R.drawable.image_place_holder)
                    .into(holder.mImageRvFramesSubCategory);
            holder.mImageRvFramesSubCategory.setOnClickListener(v -> {
                // The cast throws ClassCastException if the activity does not implement
                // IBgClickListener; a null activity after detach is skipped by the check.
                IBgClickListener bgClickListener = (IBgClickListener) getActivity();
                // The position is -1 while the cell is being removed or laid out again.
                if (bgClickListener != null && holder.getAdapterPosition() >= 0) {
                    bgClickListener.onBgClick(mList.get(holder.getAdapterPosition()).getFrameJson());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImageRvFramesSubCategory;
            private final FrameLayout mFlRvFramesSubCategory;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                mImageRvFramesSubCategory = itemView.findViewById(R.id.image_rv_frames_sub_category);
                mFlRvFramesSubCategory = itemView.findViewById(R.id.fl_rv_frames_sub_category);
                // The frame container is given mWidth by mWidth pixels; for example, with a width
                // of 300 each cell asks for 300 by 300.
                mFlRvFramesSubCategory.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mWidth));
            }
        }
    }
}
