/*
 * Turns a promo-apps JSON object into PlayStorePOJO entries, synchronously inside the constructor,
 * so a non-null listener is called before the constructor returns. Each element of promoAds2
 * becomes one entry unless its appId equals this app's package name. The icon is the top-level
 * iconUrl prefix joined to the element's icon. Any missing required key aborts the whole parse and
 * reports onFailed instead of a partial list.
 */
package com.telrania.traditionalsuit.json.parsing;

import android.util.Log;

import com.telrania.traditionalsuit.json.pojo.PlayStorePOJO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseAdApps {

    private OnJsonParsingListener mOnJsonParsingListener;
    private JSONObject mJSONObject;

    public ParseAdApps(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {

        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();

    }

    private void parseJson() {

        List<PlayStorePOJO> playStorePojoArrayList = new ArrayList<>();

        try {

            String imageBaseUrl = mJSONObject.getString("iconUrl");
            // the key must be present, its value is not used
            mJSONObject.getString("appUrl");
            JSONArray adApps = mJSONObject.getJSONArray("promoAds2");
            for (int i = 0; i < adApps.length(); i++) {

                    PlayStorePOJO playStorePOJO = new PlayStorePOJO();
                    JSONObject promoApp = adApps.getJSONObject(i);
                    // name, icon and appId are read with getString, so each is required: a missing
                    // one throws and ends the loop, which means the keys are known to be present
                    // by the time the has() checks below run.
                    String appName = promoApp.getString("name");
                    String appIcon = promoApp.getString("icon");

                    String appId = promoApp.getString("appId");

                    if (!appId.equals("com.telrania.traditionalsuit")) {

                        if (promoApp.has("name")) {
                            playStorePOJO.setName(appName);
                        }

                        if (promoApp.has("icon")) {
                            playStorePOJO.setIcon(imageBaseUrl + appIcon);
                        }
                        if (promoApp.has("appId")) {
                            playStorePOJO.setAppId(appId);
                        }

                        // packageAp receives the same raw appId that is stored in appId.
                        playStorePOJO.setPackageAp(appId);

                        Log.i("loadmoreapps","malmoreapp size"+i);
                        playStorePojoArrayList.add(playStorePOJO);
                    }
                }

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFinished(playStorePojoArrayList);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    public interface OnJsonParsingListener {

        void onFinished(List<PlayStorePOJO> playStorePojoArrayList);

        void onFailed(String errorMsg);
    }
}
