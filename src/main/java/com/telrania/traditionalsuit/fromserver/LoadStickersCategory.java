/*
 * Fetches JSON for a reference code, turns it into StickersCategoryPojo items with
 * ParseStickersCategory and passes them to a StickersCategoryLoadingFinishedListener. The listener
 * is stored before the fetch starts in the constructor, because the parse callback reads it. If
 * the fetch or the parse fails, both handlers are empty and the listener hears nothing.
 */
package com.telrania.traditionalsuit.fromserver;

import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseStickersCategory;
import com.telrania.traditionalsuit.json.pojo.StickersCategoryPojo;

import java.util.List;

import org.json.JSONObject;

public class LoadStickersCategory {

    private StickersCategoryLoadingFinishedListener mStickersCategoryLoadingFinishedListener;

    public LoadStickersCategory(StickersCategoryLoadingFinishedListener stickersCategoryLoadingFinishedListener, int refCode) {
        this.mStickersCategoryLoadingFinishedListener = stickersCategoryLoadingFinishedListener;
        getJsonObject(refCode);
    }

    private void getJsonObject(int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int ref_code) {
                // The ref_code from the fetch callback is not used; only the JSON moves on to
                // parsing.
                parseJson(jsonObject);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void parseJson(JSONObject jsonObject) {
        new ParseStickersCategory(jsonObject, new ParseStickersCategory.OnJsonParsingListener() {
            @Override
            public void onFinished(List<StickersCategoryPojo> stickersCategoryPojoList) {
                // With a null listener the parsed list is dropped.
                if (mStickersCategoryLoadingFinishedListener != null) {
                    mStickersCategoryLoadingFinishedListener.onLoadingFinished(stickersCategoryPojoList);
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    public interface StickersCategoryLoadingFinishedListener {
        void onLoadingFinished(List<StickersCategoryPojo> stickersCategoryPojoList);
    }
}
