/*
 * Fetches JSON for a reference code and parses it with ParseStickersSubCategory into
 * SubBannerOverlayPojo items for the listener. The category string given to the constructor is
 * kept as mType and passed to the parser as its third argument. The constructor sets both fields
 * before starting the request, and failures in either step are not reported to the listener.
 */
package com.telrania.traditionalsuit.fromserver;

import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseStickersSubCategory;
import com.telrania.traditionalsuit.json.pojo.SubBannerOverlayPojo;

import java.util.List;

import org.json.JSONObject;

public class LoadStickersSubCategory {

    private StickersSubCategoryLoadingFinishedListener mStickersSubCategoryLoadingFinishedListener;
    /**
     * Set once from the constructor's category argument and read only when the parser is created,
     * after a successful fetch.
     */
    private String mType;

    public LoadStickersSubCategory(StickersSubCategoryLoadingFinishedListener stickersSubCategoryLoadingFinishedListener, int refCode, String category) {
        this.mStickersSubCategoryLoadingFinishedListener = stickersSubCategoryLoadingFinishedListener;
        this.mType = category;
        getJsonObject(refCode);
    }

    private void getJsonObject(int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int ref_code) {
                parseJson(jsonObject);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void parseJson(JSONObject jsonObject) {
        new ParseStickersSubCategory(jsonObject, new ParseStickersSubCategory.OnJsonParsingListener() {
            @Override
            public void onFinished(List<SubBannerOverlayPojo> subBannerOverlayPojoList) {
                // A null listener means the parsed overlays are discarded.
                if (mStickersSubCategoryLoadingFinishedListener != null) {
                    mStickersSubCategoryLoadingFinishedListener.onLoadingFinished(subBannerOverlayPojoList);
                }
            }

            @Override
            public void onFailed(String error) {

            }
        }, mType);
    }

    public interface StickersSubCategoryLoadingFinishedListener {
        void onLoadingFinished(List<SubBannerOverlayPojo> subBannerOverlayPojoList);
    }
}
