/*
 * Fetches the JSON for a reference code and parses it with ParseFramesCategory into
 * FrameCategoryPojo items, which go to the listener given at construction. The request is launched
 * from the constructor right after the listener is stored; that order matters because the parse
 * callback reads the field. On a fetch error or parse failure nothing is reported, so a caller
 * waiting for the list gets no callback.
 */
package com.telrania.traditionalsuit.fromserver;

import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseFramesCategory;
import com.telrania.traditionalsuit.json.pojo.FrameCategoryPojo;

import java.util.List;

import org.json.JSONObject;

public class LoadFramesCategory {
    private OnFramesCategoryLoadingFinishedListener mOnFramesCategoryLoadingFinishedListener;
    public LoadFramesCategory(int refCode, OnFramesCategoryLoadingFinishedListener onFramesCategoryLoadingFinishedListener) {
        this.mOnFramesCategoryLoadingFinishedListener = onFramesCategoryLoadingFinishedListener;
        getJsonObject(refCode);
    }

    private void getJsonObject(int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int ref_code) {
                parseFrames(jsonObject);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void parseFrames(JSONObject jsonObject) {
        new ParseFramesCategory(jsonObject, new ParseFramesCategory.OnJsonParsingListener() {
            @Override
            public void onFinished(List<FrameCategoryPojo> frameCategoryPojoList) {
                // Skipped when the loader was constructed with a null listener.
                if (mOnFramesCategoryLoadingFinishedListener != null) {
                    mOnFramesCategoryLoadingFinishedListener.onLoadingFinished(frameCategoryPojoList);
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    public interface OnFramesCategoryLoadingFinishedListener {
        void onLoadingFinished(List<FrameCategoryPojo> frameCategoryPojoList);
    }
}
