/*
 * Parses a frame templates JSON object into FramesSubCategoryPojo entries from within the
 * constructor, reporting to the listener before it returns. Each templates element becomes one
 * entry. previewurl is joined to the top-level imageUrl to form the preview image, and frameJson
 * is copied unchanged as a string. Keys that are absent leave their field unset; a missing
 * imageUrl or templates key, or a non-object element, ends in onFailed with no list.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.FramesSubCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseFramesSubCategory {

    private OnJsonParsingListener mOnJsonParsingListener;
    private JSONObject mJSONObject;

    public ParseFramesSubCategory(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {

        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {

        List<FramesSubCategoryPojo> frameSubcategoryArrayList = new ArrayList<>();

        try {

            String imageBaseUrl = mJSONObject.getString("imageUrl");
            JSONArray frameSubcategoryArray = mJSONObject.getJSONArray("templates");
            for (int i = 0; i < frameSubcategoryArray.length(); i++) {

                FramesSubCategoryPojo framesSubCategoryPojo = new FramesSubCategoryPojo();
                JSONObject frameSubcategory = frameSubcategoryArray.getJSONObject(i);

                if (frameSubcategory.has("previewurl")) {

                    framesSubCategoryPojo.setPreviewImage(imageBaseUrl + frameSubcategory.getString("previewurl"));
                }

                if (frameSubcategory.has("frameJson")) {

                    framesSubCategoryPojo.setFrameJson(frameSubcategory.getString("frameJson"));
                }

                frameSubcategoryArrayList.add(framesSubCategoryPojo);
            }

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFinished(frameSubcategoryArrayList);
            }

        } catch (JSONException e) {

            e.printStackTrace();

            if (mOnJsonParsingListener != null) {

                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    public interface OnJsonParsingListener {

        void onFinished(List<FramesSubCategoryPojo> framesSubCategoryArrayList);

        void onFailed(String errorMsg);
    }
}
