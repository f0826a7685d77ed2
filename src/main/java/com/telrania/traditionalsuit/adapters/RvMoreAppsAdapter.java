/*
 * Shows a list of app entries, each with an icon loaded by Picasso and a name, and passes the
 * package name of a tapped entry to RvMoreAppsClickListener. The caller supplies the row layout,
 * so one adapter class can serve different screens.
 */
package com.telrania.traditionalsuit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.json.pojo.MoreAppsPojo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RvMoreAppsAdapter extends RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> {
    private List<MoreAppsPojo> mAlMoreApps;
    private Context mContext;
    private RvMoreAppsClickListener mRvMoreAppsClickListener;
    /**
     * Row layout resource inflated for every item. It must contain a RelativeLayout llExit, an
     * ImageView ivExit and a TextView tvExit, since the holder assigns the found views to fields
     * of those types.
     */
    private int mRes;
    private LayoutInflater mLayoutInflater;

    public RvMoreAppsAdapter(LayoutInflater layoutInflater, int res, List<MoreAppsPojo> moreAppsList, Context context, RvMoreAppsClickListener rvMoreAppsClickListener) {
        mLayoutInflater = layoutInflater;
        mRes = res;
        // Kept by reference, so later changes to the list need a notify call on this adapter.
        mAlMoreApps = moreAppsList;
        mContext = context;
        mRvMoreAppsClickListener = rvMoreAppsClickListener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(mRes, parent, false));
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The icon is loaded asynchronously through Picasso, while the name is set right away.
        if (mAlMoreApps.size() > 0) {
            Picasso.get().load(mAlMoreApps.get(position).getAppIconImage()).into(holder.ivExit);
            holder.tvExit.setText(mAlMoreApps.get(position).getAppName());
            holder.llExit.setOnClickListener(v -> {
                // Uses the holder's position at click time and reports that app's package name.
                // The position is -1 while the row is being removed or laid out again.
                if (holder.getAdapterPosition() < 0) return;
                String clickedItemTag = mAlMoreApps.get(holder.getAdapterPosition()).getPackageName();
                mRvMoreAppsClickListener.onItemClick(clickedItemTag);
            });
        }
    }
    @Override
    public int getItemCount() {
        return mAlMoreApps.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout llExit;
        private ImageView ivExit;
        private TextView tvExit;
        ViewHolder(View view) {
            super(view);
            llExit = view.findViewById(R.id.llExit);
            ivExit = view.findViewById(R.id.ivExit);
            tvExit = view.findViewById(R.id.tvExit);
        }
    }
    /**
     * Implemented by the caller, which receives the package name read at click time.
     */
    public interface RvMoreAppsClickListener {
        void onItemClick(String packageName);
    }
}
