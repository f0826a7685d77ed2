/*
 * Loads backgrounds in two steps: GetJsonObject fetches the JSON for a reference code, then
 * ParseBackgrounds turns it into BgPOJO items that are handed to the listener. The fetch starts
 * inside the constructor, so the listener is fixed at construction and there is no separate start
 * call. Errors from either step end the chain without any callback.
 */
package com.telrania.traditionalsuit.fromserver;

import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseBackgrounds;
import com.telrania.traditionalsuit.json.pojo.BgPOJO;

import java.util.List;

import org.json.JSONObject;

public class LoadBackgrounds {

    private OnBgLoadingFinishedListener mOnBgLoadingFinishedListener;

    public LoadBackgrounds(int refCode, OnBgLoadingFinishedListener onBgLoadingFinishedListener) {
        this.mOnBgLoadingFinishedListener = onBgLoadingFinishedListener;
        getJsonObject(refCode);
    }

    private void getJsonObject(int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int ref_code) {
                parseBackgrounds(jsonObject);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void parseBackgrounds(JSONObject jsonObject) {
        new ParseBackgrounds(jsonObject, new ParseBackgrounds.OnJsonParsingListener() {
            @Override
            public void onFinished(List<BgPOJO> bgPOJOList) {
                // Null is tolerated here, leaving the result unused.
                if (mOnBgLoadingFinishedListener != null) {
                    mOnBgLoadingFinishedListener.onLoadingFinished(bgPOJOList);
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    public interface OnBgLoadingFinishedListener {
        void onLoadingFinished(List<BgPOJO> bgPOJOList);
    }
}
