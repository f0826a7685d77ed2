/*
 * Parses a wallpapers JSON object into BgSubCategoryPojo entries, each holding a single image URL.
 * The work is done in the constructor, and the list is passed to the listener before it returns.
 * The base URL comes from the lowercase imageurl key with a host substring swapped, and each image
 * name is appended to it. Elements without an image still add an entry with no image; a missing
 * imageurl or wallpapers key fails the parse.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.BgSubCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewBgSubCategory {

    private OnJsonParsingListener mOnJsonParsingListener;
    private JSONObject mJSONObject;

    public ParseNewBgSubCategory(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {

        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {

        List<BgSubCategoryPojo> bgSubCategoryArrayList = new ArrayList<>();

        try {

            String imageBaseUrl = mJSONObject.getString("imageurl");
            // This is applied once to the base, so every image below shares the replaced host; a
            // base without the first host string is left unchanged.
            imageBaseUrl = imageBaseUrl.replace("legacy-media.example","media-cdn.example");
            JSONArray subcategoriesArray = mJSONObject.getJSONArray("wallpapers");
            for (int i = 0; i < subcategoriesArray.length(); i++) {

                BgSubCategoryPojo bgSubCategoryPojo = new BgSubCategoryPojo();
                JSONObject subcategory = subcategoriesArray.getJSONObject(i);

                if (subcategory.has("image")) {

                    bgSubCategoryPojo.setImage(imageBaseUrl + subcategory.getString("image"));
                }

                bgSubCategoryArrayList.add(bgSubCategoryPojo);
            }

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFinished(bgSubCategoryArrayList);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    public interface OnJsonParsingListener {

        void onFinished(List<BgSubCategoryPojo> bgSubCategoryArrayList);

        void onFailed(String errorMsg);
    }
}
