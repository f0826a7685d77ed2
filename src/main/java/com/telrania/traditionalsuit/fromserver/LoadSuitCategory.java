/*
 * Fetches JSON for a reference code, parses it with ParseSuitCategory and passes the resulting
 * ArrayList of SuitsCategoryPojo to the listener. It follows the same construct-and-start pattern
 * as the other loaders: the listener is stored, then the fetch begins. The listener type uses
 * ArrayList rather than List, matching the parser's callback signature. Fetch errors and parse
 * failures produce no callback.
 */
package com.telrania.traditionalsuit.fromserver;

import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseSuitCategory;
import com.telrania.traditionalsuit.json.pojo.SuitsCategoryPojo;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoadSuitCategory {

    private SuitsCategoryLoadingFinishedListener mSuitsCategoryLoadingFinishedListener;

    public LoadSuitCategory(SuitsCategoryLoadingFinishedListener suitsCategoryLoadingFinishedListener, int refCode) {
        this.mSuitsCategoryLoadingFinishedListener = suitsCategoryLoadingFinishedListener;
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
        new ParseSuitCategory(jsonObject, new ParseSuitCategory.OnJsonParsingListener() {
            @Override
            public void onFinished(ArrayList<SuitsCategoryPojo> suitsCategoryPojoArrayList) {
                // Nothing is delivered when the listener is null.
                if (mSuitsCategoryLoadingFinishedListener != null) {
                    mSuitsCategoryLoadingFinishedListener.onLoadingFinished(suitsCategoryPojoArrayList);
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    public interface SuitsCategoryLoadingFinishedListener {
        void onLoadingFinished(ArrayList<SuitsCategoryPojo> suitsCategoryPojoArrayList);
    }
}
