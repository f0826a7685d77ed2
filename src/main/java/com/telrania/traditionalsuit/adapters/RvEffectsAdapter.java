/*
 * Shows a strip of image effects, each with an icon and a name, and tracks one selected position
 * that starts at 1. A click only records the new position and rebinds every row. The listener is
 * called while the selected row is being bound, so it fires when the default row is first bound
 * and again each time that row is bound, for example after it scrolls back into view.
 */
package com.telrania.traditionalsuit.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.Utils.DrawableResources;

public class RvEffectsAdapter extends RecyclerView.Adapter<RvEffectsAdapter.ViewHolder> {
    /**
     * 25 names indexed by adapter position. The item count comes from
     * DrawableResources.mArrEffectsIcons, so that array must not hold more entries than this one.
     */
    private final String[] mArrEffectsNames = { "None", "Aimei", "Danhuang", "Danlan",
            "Fugu", "Gaoleng", "Huijiu", "Jiaopian", "Keai", "Lomo", "Moren", "NuanXin", "Qingxin",
            "Rixi", "Wennuan", "Curves1",  "Curves2", "Curves3",
            "Aqua", "Arrow", "Berry", "Green", "Mixed", "Yellow", "Zebra"};
    private final LayoutInflater mLayoutInflater;
    private final RvEffectsClickedListener mRvEffectsClickedListener;
    /**
     * Selected position; 1 makes the second entry, Aimei, selected before any click.
     */
    private int mPos = 1;
    public RvEffectsAdapter(LayoutInflater layoutInflater, RvEffectsClickedListener rvEffectsClickedListener) {
        mLayoutInflater = layoutInflater;
        mRvEffectsClickedListener = rvEffectsClickedListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_effects, viewGroup, false));
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mImageRvEffects.setImageResource(DrawableResources.mArrEffectsIcons[position]);
        viewHolder.mTextRvEffects.setText(mArrEffectsNames[position]);
        viewHolder.mImageRvEffects.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() >= 0) {
                // Only stores the position; the rebind that follows calls the listener.
                mPos = viewHolder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
        // The selected row gets the highlight background and reports its position. Every other row
        // has its background cleared, which matters when a recycled holder was highlighted before.
        if(mPos == position) {
            // Skips the callback when the holder has no adapter position yet.
            if(viewHolder.getAdapterPosition() >= 0) {
                mRvEffectsClickedListener.onRvEffectsClick(viewHolder.getAdapterPosition());
            }
            viewHolder.mImageBgRvEffects.setBackgroundResource(R.drawable.background_item_my_emojis);
        } else {
            viewHolder.mImageBgRvEffects.setBackgroundResource(0);
        }

    }
    @Override
    public int getItemCount() {
        return DrawableResources.mArrEffectsIcons.length;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mImageRvEffects;
        private final TextView mTextRvEffects;
        private final ImageView mImageBgRvEffects;
        ViewHolder(View view) {
            super(view);
            mImageRvEffects = view.findViewById(R.id.image_rv_effects);
            mTextRvEffects = view.findViewById(R.id.text_rv_effects);
            mImageBgRvEffects = view.findViewById(R.id.image_bg_rv_effects);
        }
    }
    public interface RvEffectsClickedListener {
        void onRvEffectsClick(int position);
    }
}
