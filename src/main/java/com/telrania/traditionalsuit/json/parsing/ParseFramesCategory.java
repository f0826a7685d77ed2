/*
 * Parses a frames category JSON object into FrameCategoryPojo entries, running synchronously from
 * the constructor and delivering the result to the listener. Each categories element yields one
 * entry with an optional name and id. An element missing both is still added, with both fields
 * unset. The top-level imageUrl is not applied to any entry; it is stored in the static
 * FramesActivity.baseurl instead.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.activities.FramesActivity;
import com.telrania.traditionalsuit.json.pojo.FrameCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseFramesCategory {

    private OnJsonParsingListener mOnJsonParsingListener;
    private JSONObject mJSONObject;

    public ParseFramesCategory(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {

        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {

        List<FrameCategoryPojo> frameCategoryArrayList = new ArrayList<>();

        try {

            // This is written before the array is read, so the static field is updated even when a
            // later step fails; it is shared global state, and the last parse wins.
            FramesActivity.baseurl = mJSONObject.getString("imageUrl");
            JSONArray categoriesArray = mJSONObject.getJSONArray("categories");
            for (int i = 0; i < categoriesArray.length(); i++) {

                FrameCategoryPojo frameCategoryPojo = new FrameCategoryPojo();
                JSONObject category = categoriesArray.getJSONObject(i);

                if (category.has("name")) {

                    frameCategoryPojo.setName(category.getString("name"));
                }

                if (category.has("id")) {

                    frameCategoryPojo.setId(category.getString("id"));
                }

                frameCategoryArrayList.add(frameCategoryPojo);
            }

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFinished(frameCategoryArrayList);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    public interface OnJsonParsingListener {

        void onFinished(List<FrameCategoryPojo> frameCategoryArrayList);

        void onFailed(String errorMsg);
    }
}
