/*
 * Converts the promoAds array of a more-apps JSON object into MoreAppsPojo entries, synchronously
 * in the constructor. The entry for this app's own package is left out. Every other entry gets its
 * icon joined to iconUrl after a host substitution, plus an appId formed from appUrl and the raw
 * id, while packageName keeps the raw id. name, icon and appId are required on each element, so
 * one incomplete element fails the whole parse through onFailed.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.MoreAppsPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseMoreApps {

    private OnJsonParsingListener mOnJsonParsingListener;
    private JSONObject mJSONObject;

    public ParseMoreApps(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {

        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {

        List<MoreAppsPojo> moreAppsPojoArrayList = new ArrayList<>();

        try {

            String imageBaseUrl = mJSONObject.getString("iconUrl");
            // Every occurrence of the first host string in the base becomes the second, before any
            // icon URL is built from it.
            imageBaseUrl = imageBaseUrl.replace("legacy-media.example","media-cdn.example");
            String appBaseUrl = mJSONObject.getString("appUrl");
            JSONArray adApps = mJSONObject.getJSONArray("promoAds");
            for (int i = 0; i < adApps.length(); i++) {

                    MoreAppsPojo moreAppsPojo = new MoreAppsPojo();
                    JSONObject promoApp = adApps.getJSONObject(i);

                    String appName = promoApp.getString("name");
                    String appIcon = promoApp.getString("icon");
                    String appId = promoApp.getString("appId");
                    // This reads the same appId key, so packageName holds the bare id while appId
                    // is prefixed below.
                    String packageName = promoApp.getString("appId");

                    if (!appId.equals("com.telrania.traditionalsuit")) {

                        moreAppsPojo.setAppName(appName);
                        moreAppsPojo.setAppIconImage(imageBaseUrl + appIcon);
                        moreAppsPojo.setAppId(appBaseUrl + appId);
                        moreAppsPojo.setPackageName(packageName);

                        moreAppsPojoArrayList.add(moreAppsPojo);
                    }
            }

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFinished(moreAppsPojoArrayList);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    public interface OnJsonParsingListener {

        void onFinished(List<MoreAppsPojo> moreAppsPojoArrayList);

        void onFailed(String errorMsg);
    }
}
