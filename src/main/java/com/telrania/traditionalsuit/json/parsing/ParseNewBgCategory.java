/*
 * Parses a background categories JSON object into BgCategoryPojo entries inside the constructor,
 * delivering the list to the listener before returning. Each element of categories becomes one
 * entry, in order, with name copied and id stored as the refCode. Elements lacking these keys are
 * still added with those fields unset. A missing categories key or a non-object element reports
 * onFailed.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.BgCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewBgCategory {

    private OnJsonParsingListener mOnJsonParsingListener;
    private JSONObject mJSONObject;

    public ParseNewBgCategory(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {

        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {

        List<BgCategoryPojo> bgCategoryArrayList = new ArrayList<>();

        try {

            // Only the categories array is read; no base URL is taken from this object.
            JSONArray categoriesArray = mJSONObject.getJSONArray("categories");
            for (int i = 0; i < categoriesArray.length(); i++) {

                BgCategoryPojo bgCategoryPojo = new BgCategoryPojo();
                JSONObject category = categoriesArray.getJSONObject(i);

                if (category.has("name")) {

                    bgCategoryPojo.setName(category.getString("name"));
                }

                if (category.has("id")) {

                    // The JSON id is stored as the refCode property, kept as a string.
                    bgCategoryPojo.setRefCode(category.getString("id"));
                }

                bgCategoryArrayList.add(bgCategoryPojo);
            }

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFinished(bgCategoryArrayList);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    public interface OnJsonParsingListener {

        void onFinished(List<BgCategoryPojo> bgCategoryArrayList);

        void onFailed(String errorMsg);
    }
}
