/*
 * Home screen that opens the preview, rotates a promoted-app icon, shows a grid of other apps and
 * offers an exit dialog. onCreate starts two independent loads. LoadMoreApps fills the banner grid
 * and also supplies the list the exit dialog reuses. GetJsonObject feeds ParseAdApps, whose
 * non-empty result starts the icon rotation on a Handler. Clicking the icon or an app tile opens
 * its Play Store page. onDestroy detaches the adapters and stops the rotation.
 */
package com.telrania.traditionalsuit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.adapters.RvMoreAppsAdapter;
import com.telrania.traditionalsuit.fromserver.LoadMoreApps;
import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseAdApps;
import com.telrania.traditionalsuit.json.pojo.MoreAppsPojo;
import com.telrania.traditionalsuit.json.pojo.PlayStorePOJO;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Tags the ad-apps request sent through GetJsonObject.
     */
    private static final int REFERENCE_CODE_AD_APPS = 552;
    /**
     * Tags the more-apps request sent through LoadMoreApps.
     */
    private static final int REFERENCE_CODE_MORE_APPS = 1394;
    public static String EXTRA_IMAGE_PATH = "android.intent.extra.IMAGE_PATH";

    private RecyclerView mRvMoreApps;
    private Dialog mDialogExit;
    private RecyclerView mRvBanner;

    private Handler mHandler;
    private ImageView mImageAd;
    private List<PlayStorePOJO> mListAdApps;
    private NestedScrollView rootView;
    /**
     * count is the index of the next icon to show, and pos is the index of the icon on screen,
     * which is the one a click opens.
     */
    private int count = 0;
    private int pos = 0;
    /**
     * Shows one icon every 3000 ms and wraps around. With three apps, successive runs leave pos at
     * 0, 1, 2, 0 while count moves through 1, 2, 0, 1.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty list stops the loop, since nothing is reposted.
            if (mListAdApps.size() > 0) {
                Picasso.get().load(mListAdApps.get(count).getIcon()).placeholder(R.drawable.progspin).into(mImageAd);
                pos = count;
                count++;
                if (count == mListAdApps.size()) {
                    count = 0;
                }
                mHandler.postDelayed(mRunnable, 3000);
            }
        }
    };
    private List<MoreAppsPojo> mListMoreApps;

    /**
     * Starting with an empty list lets onBackPressed's size check work before the more-apps load
     * finishes.
     */
    public MainActivity() {
        mListMoreApps = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // Ad initialisation failures are only printed, and the screen carries on without them.
            MobileAds.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        findViewById(R.id.ivstart).setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, PreviewActivity.class));
        });
        rootView = findViewById(R.id.rootView);
        mImageAd = findViewById(R.id.image_ad);
        mImageAd.startAnimation(animation);
        mImageAd.setOnClickListener(view -> {
            // mListAdApps stays null until the ad JSON parses, so an early click shows the
            // internet toast even when the device is online.
            if (isNetworkAvailable() && mListAdApps != null && mListAdApps.size() > 0) {
                openPlayStore(mListAdApps.get(pos).getAppId());
            } else {
                Toast.makeText(MainActivity.this, "please enable Internet", Toast.LENGTH_SHORT).show();
            }
        });
        mRvBanner = findViewById(R.id.rv_banner);
        // Nested scrolling is turned off so the grid scrolls together with the enclosing
        // NestedScrollView.
        mRvBanner.setNestedScrollingEnabled(false);
        mRvBanner.setLayoutManager(new GridLayoutManager(MainActivity.this, 4));
        // The dialog object is created once; its content and listeners are set again on each back
        // press.
        mDialogExit = new Dialog(MainActivity.this);
        loadMoreApps();
        getJson();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returns the page to the top each time the activity becomes visible.
        rootView.fullScroll(View.FOCUS_UP);
    }

    @Override
    protected void onDestroy() {
        if (mRvBanner != null) {
            mRvBanner.setAdapter(null);
        }
        if (mRvMoreApps != null) {
            mRvMoreApps.setAdapter(null);
        }
        if (mHandler != null) {
            // Removing the callback stops the runnable from reposting itself after the activity is
            // gone.
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // The exit dialog with app suggestions appears only when online and the list has
            // entries; otherwise back behaves normally.
            if (isNetworkAvailable() && mListMoreApps != null && mListMoreApps.size() > 0) {
                mDialogExit.setContentView(R.layout.dialog_exit);
                mDialogExit.setCancelable(false);
                // Kept in a field so that onDestroy can detach its adapter.
                mRvMoreApps = mDialogExit.findViewById(R.id.rvExit);
                Button buttonCancel = mDialogExit.findViewById(R.id.bt_cancel);
                Button buttonExit = mDialogExit.findViewById(R.id.bt_ok);
                buttonExit.setOnClickListener(view -> {
                    mDialogExit.dismiss();
                    finish();
                });
                buttonCancel.setOnClickListener(view -> mDialogExit.dismiss());
                RvMoreAppsAdapter moreAppsAdapter = new RvMoreAppsAdapter(getLayoutInflater(),
                        R.layout.item_more_apps_exit, mListMoreApps, MainActivity.this,
                        this::openPlayStore);
                GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
                mRvMoreApps.setAdapter(moreAppsAdapter);
                mRvMoreApps.setLayoutManager(layoutManager);
                moreAppsAdapter.notifyDataSetChanged();
                mDialogExit.show();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any failure while building the dialog falls back to the default back behaviour, so
            // the user can still leave.
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    private void loadMoreApps() {
        new LoadMoreApps((listMoreApps, referenceCode) -> {
            // The list is replaced even when the callback delivers null, which is why
            // onBackPressed checks for null.
            mListMoreApps = listMoreApps;
            if (listMoreApps != null && !listMoreApps.isEmpty()) {
                mRvBanner.setAdapter(new RvMoreAppsAdapter(getLayoutInflater(),
                        R.layout.item_more_apps_preview, listMoreApps, MainActivity.this,
                        this::openPlayStore));
            }
        }, REFERENCE_CODE_MORE_APPS);
    }

    private void openPlayStore(String appId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + appId));
            // Restricting the intent to the Play Store package makes startActivity throw
            // ActivityNotFoundException when that app is absent, and the toast below handles it.
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.this, "Unable to find play store app", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns true only when a ConnectivityManager exists and reports an active network that is
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    private void useHandler() {
        // The no-argument Handler binds to the calling thread's looper, and a zero delay shows the
        // first icon at once.
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 0);
    }

    private void getJson() {
        new GetJsonObject(REFERENCE_CODE_AD_APPS, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onFetched(JSONObject response, int req) {
                parseJson(response);
            }
        });
    }

    private void parseJson(JSONObject response) {
        new ParseAdApps(response, new ParseAdApps.OnJsonParsingListener() {
            @Override
            public void onFinished(List<PlayStorePOJO> playStorePOJOList) {
                // Only a non-empty list starts the rotation; an empty or failed parse leaves
                // mListAdApps null.
                if (playStorePOJOList != null && !playStorePOJOList.isEmpty()) {
                    mListAdApps = playStorePOJOList;
                    useHandler();
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }
}
