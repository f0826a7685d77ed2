/*
 * Loads a list of suits from JSON and hands it to the caller's listener. The constructor chooses
 * the source right away. A non-null URL is fetched directly with a Volley GET queued on the
 * application's request queue. Otherwise the integer code goes through GetJsonObject, which first
 * looks up the file URL. Both paths end in parseSuits, which passes the JSON to ParseSuits and
 * forwards its result list to the stored listener.
 */
package com.telrania.traditionalsuit.fromserver;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.traditionalsuit.MyApplication;
import com.telrania.traditionalsuit.json.fetching.GetJsonObject;
import com.telrania.traditionalsuit.json.parsing.ParseSuits;
import com.telrania.traditionalsuit.json.pojo.SuitsPojo;

import java.util.List;

import org.json.JSONObject;

public class LoadSuits {

    /**
     * Set once in the constructor and may be null; when it is null, the parsed list is dropped.
     */
    private OnSuitsLoadingFinishedListener mOnSuitsLoadingFinishedListener;

    public LoadSuits(int refCode, String jsonUri, OnSuitsLoadingFinishedListener onSuitsLoadingFinishedListener) {

        this.mOnSuitsLoadingFinishedListener = onSuitsLoadingFinishedListener;
        // The URL takes precedence: refCode is ignored whenever jsonUri is non-null.
        if (jsonUri != null) {
            getJsonObject(jsonUri);
        } else {

            getJsonObject(refCode);
        }
    }

    private void getJsonObject(int refCode) {

        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int refCode) {
                parseSuits(jsonObject);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void getJsonObject(String jsonUri) {
        Log.e("url",jsonUri);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, jsonUri, null, response -> {
            parseSuits(response);
        }, error -> {

        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * This is the shared last step of both fetch paths; the listener receives the list only
     * through the onFinished callback of ParseSuits.
     */
    private void parseSuits(JSONObject jsonObject) {

        new ParseSuits(jsonObject, new ParseSuits.OnJsonParsingListener() {
            @Override
            public void onFinished(List<SuitsPojo> suitsPojoArrayList) {
                if (mOnSuitsLoadingFinishedListener != null) {
                    mOnSuitsLoadingFinishedListener.onLoadingFinished(suitsPojoArrayList);
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }
        });
    }

    public interface OnSuitsLoadingFinishedListener {

        void onLoadingFinished(List<SuitsPojo> suitsPojoArrayList);
    }
}
