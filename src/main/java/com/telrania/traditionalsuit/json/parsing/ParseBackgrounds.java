/*
 * Parses a backgrounds JSON object into BgPOJO entries inside the constructor, calling the
 * listener before the constructor returns. Each element of backgrounds becomes one entry, in
 * order. name, version and image are copied only when present, and image is prefixed by the
 * top-level imageurl value. An empty array gives an empty list via onFinished; a missing imageurl
 * or backgrounds key fails the whole parse through onFailed.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.BgPOJO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseBackgrounds {

    private OnJsonParsingListener mOnJsonParsingListener;
    private JSONObject mJSONObject;

    public ParseBackgrounds(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {

        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {

        try {

            List<BgPOJO> bgPojoArrayList = new ArrayList<>();
            // The key is the lowercase imageurl, unlike the imageUrl read by several other parsers
            // here; the lookup is case-sensitive, so the other spelling would fail the parse.
            String imageBaseUrl = mJSONObject.getString("imageurl");

            JSONArray backgroundsArray = mJSONObject.getJSONArray("backgrounds");
            for (int i = 0; i < backgroundsArray.length(); i++) {

                BgPOJO bgPojo = new BgPOJO();
                JSONObject background = backgroundsArray.getJSONObject(i);

                if (background.has("name")) {

                    bgPojo.setName(background.getString("name"));
                }

                if (background.has("version")) {

                    bgPojo.setVersion(background.getString("version"));
                }

                if (background.has("image")) {

                    bgPojo.setImage(imageBaseUrl + background.getString("image"));
                }

                bgPojoArrayList.add(bgPojo);
            }

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFinished(bgPojoArrayList);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    public interface OnJsonParsingListener {

        void onFinished(List<BgPOJO> bgPojoArrayList);

        void onFailed(String errorMsg);
    }
}
