/*
 * Fetches JSON for a reference code, parses it with ParseMoreApps and gives the MoreAppsPojo list
 * to the listener together with that code. Unlike the other loaders here, the listener comes first
 * in the constructor and the code travels back with the result. The request starts in the
 * constructor, and errors from fetching or parsing are not reported.
 */
package com.telrania.traditionalsuit.fromserver;

import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseMoreApps;
import com.telrania.traditionalsuit.json.pojo.MoreAppsPojo;

import java.util.List;

import org.json.JSONObject;

public class LoadMoreApps {
    private OnMoreAppsLoadingFinishedListener mOnMoreAppsLoadingFinishedListener;

    public LoadMoreApps(OnMoreAppsLoadingFinishedListener onMoreAppsLoadingFinishedListener, int refCode) {
        this.mOnMoreAppsLoadingFinishedListener = onMoreAppsLoadingFinishedListener;
        getJsonObject(refCode);
    }

    private void getJsonObject(int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int ref_code) {
                // The code forwarded is the one the fetch callback reports, and it reaches the
                // listener unchanged, which lets one listener shared by several loaders tell which
                // result belongs to which request.
                parseJson(jsonObject, ref_code);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void parseJson(JSONObject jsonObject, int refCode) {
        new ParseMoreApps(jsonObject, new ParseMoreApps.OnJsonParsingListener() {
            @Override
            public void onFinished(List<MoreAppsPojo> moreAppsPojoList) {
                if (mOnMoreAppsLoadingFinishedListener != null) {
                    mOnMoreAppsLoadingFinishedListener.onLoadingFinished(moreAppsPojoList, refCode);
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }


    public interface OnMoreAppsLoadingFinishedListener {
        void onLoadingFinished(List<MoreAppsPojo> moreAppsPojoList, int refCode);
    }
}
