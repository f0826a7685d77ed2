/*
 * Fetches the JSON for a reference code and parses it with ParseFramesSubCategory into
 * FramesSubCategoryPojo items for the listener; FramesFragment uses it to fill its grid.
 * Construction both stores the listener and starts the request, which then chains into parsing
 * from the fetch callback. Only success is reported, so a fetch error or parse failure leaves the
 * listener uncalled and gives the caller no signal to show an error or retry.
 */
package com.telrania.traditionalsuit.fromserver;

import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseFramesSubCategory;
import com.telrania.traditionalsuit.json.pojo.FramesSubCategoryPojo;

import java.util.List;

import org.json.JSONObject;

public class LoadFramesSubCategory {

    /**
     * Read inside the parse callback; a null value makes a successful load a no-op.
     */
    private OnFramesSubCategoryLoadingFinishedListener mOnFramesSubCategoryLoadingFinishedListener;

    public LoadFramesSubCategory(int refCode, OnFramesSubCategoryLoadingFinishedListener onFramesSubCategoryLoadingFinishedListener) {
        this.mOnFramesSubCategoryLoadingFinishedListener = onFramesSubCategoryLoadingFinishedListener;
        getJsonObject(refCode);
    }

    private void getJsonObject(int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int ref_code) {
                parseSubFrames(jsonObject);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void parseSubFrames(JSONObject jsonObject) {
        new ParseFramesSubCategory(jsonObject, new ParseFramesSubCategory.OnJsonParsingListener() {
            @Override
            public void onFinished(List<FramesSubCategoryPojo> framesSubCategoryPojoList) {
                if (mOnFramesSubCategoryLoadingFinishedListener != null) {
                    mOnFramesSubCategoryLoadingFinishedListener.onLoadingFinished(framesSubCategoryPojoList);
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    public interface OnFramesSubCategoryLoadingFinishedListener {
        void onLoadingFinished(List<FramesSubCategoryPojo> framesSubCategoryPojoList);
    }
}
