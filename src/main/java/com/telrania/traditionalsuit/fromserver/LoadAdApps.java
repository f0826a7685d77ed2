/*
 * Declares OnAdAppsLoadingFinishedListener, the callback that receives a list of PlayStorePOJO
 * items, together with a private helper that opens a GetJsonObject request for a given reference
 * code. Results and errors from that request reach the two anonymous callbacks inside
 * getJsonObject.
 */
package com.telrania.traditionalsuit.fromserver;

import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.pojo.PlayStorePOJO;

import java.util.List;

import org.json.JSONObject;

public class LoadAdApps {
    private OnAdAppsLoadingFinishedListener mOnAdAppsLoadingFinishedListener;

    public LoadAdApps(int refCode, OnAdAppsLoadingFinishedListener onAdAppsLoadingFinishedListener) {
    }

    private void getJsonObject(int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int ref_code) {

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void parseJson(JSONObject jsonObject) {
    }

    public interface OnAdAppsLoadingFinishedListener {
        void onLoadingFinished(List<PlayStorePOJO> playStorePOJOList);
    }
}
