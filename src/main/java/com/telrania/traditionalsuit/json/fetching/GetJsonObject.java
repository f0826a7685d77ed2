/*
 * Resolves an integer reference code to a JSON document in two network hops. The constructor
 * stores the code and listener and starts the lookup at once. A Parse query on the AppXML class
 * finds the first row whose refCode matches and reads its jsonFile attachment, then a Volley GET
 * for that file's URL is queued. The JSON reaches onFetched together with the original code; a
 * query, request or setup failure reaches onError with its message.
 */
package com.telrania.traditionalsuit.json.fetching;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.traditionalsuit.MyApplication;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;

import org.json.JSONObject;

public class GetJsonObject {

    private OnJsonResponseListener mOnJsonResponseListener;
    private int mRefCode;

    public GetJsonObject(int refCode, OnJsonResponseListener onJsonResponseListener) {

        this.mRefCode = refCode;
        this.mOnJsonResponseListener = onJsonResponseListener;
        getJsonUrl();

    }

    private void getJsonUrl() {
        try {
            ParseQuery<ParseObject> xmlQuery = ParseQuery.getQuery("AppXML");
            // Only these two columns are fetched, and of them only jsonFile is read below.
            xmlQuery.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            xmlQuery.whereEqualTo("refCode", mRefCode);
            xmlQuery.getFirstInBackground((object, e) -> {
                if (e == null) {
                    ParseFile file = (ParseFile) object.get("jsonFile");
                    Log.e("url",file.getUrl());
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, file.getUrl(), null, response -> {
                        mOnJsonResponseListener.onFetched(response, mRefCode);
                    }, error -> {
                        mOnJsonResponseListener.onError(error.getMessage());
                    });
                    MyApplication.getInstance().addToRequestQueue(request);
                } else {
                    mOnJsonResponseListener.onError(e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // This catch covers only exceptions thrown while building or starting the query;
            // errors raised later inside the background callback do not reach it.
            mOnJsonResponseListener.onError(e.getMessage());
        }
    }

    public interface OnJsonResponseListener {

        void onFetched(JSONObject jsonObject, int refCode);

        void onError(String errorMsg);
    }
}
