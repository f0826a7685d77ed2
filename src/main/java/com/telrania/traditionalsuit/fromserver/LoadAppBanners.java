/*
 * Fetches JSON for a reference code, parses it into banners with ParseAppBanners and passes the
 * list to a listener. The constructor stores the package name and the listener before starting the
 * fetch, so both are in place when the callbacks read them. Fetch errors and parse failures are
 * dropped, and in that case the listener is never called.
 */
package com.telrania.traditionalsuit.fromserver;

import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseAppBanners;
import com.telrania.traditionalsuit.json.pojo.BannerPOJO;

import java.util.List;

import org.json.JSONObject;

public class LoadAppBanners {

    private OnAppBannersLoadingFinishedListener mOnAppBannersLoadingFinishedListener;
    /**
     * Passed to ParseAppBanners as its third argument; nothing else in this class reads it.
     */
    private String mPackageName;

    public LoadAppBanners(int refCode, String packageName, OnAppBannersLoadingFinishedListener onAppBannersLoadingFinishedListener) {
        this.mPackageName = packageName;
        this.mOnAppBannersLoadingFinishedListener = onAppBannersLoadingFinishedListener;
        getJsonObject(refCode);
    }

    private void getJsonObject(int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int ref_code) {
                parseAppBanners(jsonObject);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void parseAppBanners(JSONObject jsonObject) {
        new ParseAppBanners(jsonObject, new ParseAppBanners.OnJsonParsingListener() {
            @Override
            public void onFinished(List<BannerPOJO> bannerPOJOList) {
                // A null listener is allowed, and it simply means the parsed list is discarded.
                if (mOnAppBannersLoadingFinishedListener!=null) {
                    mOnAppBannersLoadingFinishedListener.onLoadingFinished(bannerPOJOList);
                }
            }

            @Override
            public void onFailed(String error) {
                
            }
        }, mPackageName);
    }
    public interface OnAppBannersLoadingFinishedListener {
        void onLoadingFinished(List<BannerPOJO> bannerPOJOList);
    }
}
