/*
 * Shows a list of banner items, each with an icon and a banner image loaded by Picasso and a
 * description. The package id of a tapped row goes to the supplied RvBannerClickListener. The list
 * is kept by reference, so whoever changes it must notify the adapter.
 */
package com.telrania.traditionalsuit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.json.pojo.BannerPOJO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RvBannerAdapter extends RecyclerView.Adapter<RvBannerAdapter.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<BannerPOJO> mListBanner;
    private Context mContext;
    private RvBannerClickListener mRvBannerClickListener;

    public RvBannerAdapter(LayoutInflater layoutInflater, List<BannerPOJO> listBanner, Context context, RvBannerClickListener rvBannerClickListener) {
        mLayoutInflater = layoutInflater;
        mListBanner = listBanner;
        mContext = context;
        mRvBannerClickListener = rvBannerClickListener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_app_banner, parent, false));
    }
    @Override
    public int getItemCount() {
        return mListBanner.size();
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Picasso loads both images asynchronously into the holder's views; the text is set
        // directly.
        if (mListBanner.size() > 0) {
            Picasso.get().load(mListBanner.get(position).getIcon()).into(holder.ivIcon);
            Picasso.get().load(mListBanner.get(position).getImageNew()).into(holder.ivBanner);
            holder.tvBannerName.setText(mListBanner.get(position).getPackageDesc());
            holder.llBanner.setOnClickListener(v -> {
                // Reads the holder's position at click time rather than the bound position, so it
                // follows item moves. It is -1 while the row is being removed or laid out again.
                if (holder.getAdapterPosition() < 0) return;
                // The value passed on is the item's package id, delivered through a parameter
                // named packageName.
                String clickedItemTag = mListBanner.get(holder.getAdapterPosition()).getPackageId();
                mRvBannerClickListener.onItemClick(clickedItemTag);
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBannerName;
        private ImageView ivIcon;
        private ImageView ivBanner;
        private LinearLayout llBanner;

        ViewHolder(View view) {
            super(view);
            llBanner = view.findViewById(R.id.llBanner);
            ivIcon = view.findViewById(R.id.ivIcon);
            ivBanner = view.findViewById(R.id.ivBanner);
            tvBannerName = view.findViewById(R.id.tvBannerName);

        }
    }
    /**
     * Implemented by the caller to react to a tapped banner; it receives the id read at click
     * time.
     */
    public interface RvBannerClickListener {
        void onItemClick(String packageName);
    }
}
