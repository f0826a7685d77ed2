/*
 * Reads the array named by the caller's type key, with the shared "imageUrl" base, into banner or
 * overlay pojos and reports the list or the error to a listener. The constructor does the whole
 * parse, so the callback arrives before it returns. The same parser shape therefore serves any
 * section of a response whose entries carry these fields.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.SubBannerOverlayPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseStickersSubCategory {

    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    /**
     * Type is used as a JSON key, so it must match the response's array name exactly, case
     * included.
     */
    public ParseStickersSubCategory(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener, String type) {
        mJSONObject = jsonObject;
        mOnJsonParsingListener = onJsonParsingListener;
        parseJson(type);
    }

    private void parseJson(String type){
        // Filled completely before the callback; on any error nothing partial is delivered.
        List<SubBannerOverlayPojo> subBannerOverlayPojoList = new ArrayList<>();
        try{
            String imageURL = mJSONObject.getString("imageUrl");
            // A missing key fails the parse.
            JSONArray jsonArray = mJSONObject.getJSONArray(type);
            if (imageURL != null) {
                // Same host rewrite as the other sticker parser, applied once before the loop so
                // every image in the array gets it.
                imageURL = imageURL.replace("old-images.example", "images.example");
            }
            for(int i=0;i < jsonArray.length(); i++){
                SubBannerOverlayPojo subBannerOverlayPojo = new SubBannerOverlayPojo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Keys are checked one by one; an absent key leaves that field unset instead of
                // failing the entry.
                if(jsonObject.has("name")){
                    subBannerOverlayPojo.setName(jsonObject.getString("name"));
                }
                if(jsonObject.has("changeTag")){
                    subBannerOverlayPojo.setChangeTag(jsonObject.getString("changeTag"));
                }
                if(jsonObject.has("image")){
                    // The image path is appended to the base as is, e.g. "base/" and "x.png" make
                    // "base/x.png".
                    subBannerOverlayPojo.setImage(imageURL + jsonObject.getString("image"));
                }
                if(jsonObject.has("productId")){
                    subBannerOverlayPojo.setProductId(jsonObject.getString("productId"));
                }
                subBannerOverlayPojoList.add(subBannerOverlayPojo);
            }
            if (null != mOnJsonParsingListener) {
                mOnJsonParsingListener.onFinished(subBannerOverlayPojoList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (null != mOnJsonParsingListener) {
                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    /**
     * Only one of the two methods is called per instance with a listener.
     */
    public interface OnJsonParsingListener {
        void onFinished(List<SubBannerOverlayPojo> subBannerOverlayPojoList);

        void onFailed(String message);
    }
}
