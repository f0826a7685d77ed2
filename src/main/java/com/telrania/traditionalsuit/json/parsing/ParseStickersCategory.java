/*
 * Turns a JSON object with an "imageUrl" base and a "categories" array into sticker category
 * objects and hands either the finished list or the error message to a listener. Parsing runs
 * inside the constructor, so the callback fires before the constructor returns.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.StickersCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseStickersCategory {

    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    /**
     * A null listener is allowed; the parse still runs but its result is dropped.
     */
    public ParseStickersCategory(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {
        mJSONObject = jsonObject;
        mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    /**
     * The list goes out only after every entry parses, so a JSONException partway through reports
     * onFailed and none of the entries read so far.
     */
    private void parseJson(){
        List<StickersCategoryPojo> stickersCategoryPojoList = new ArrayList<>();
        try{
            // Both top-level keys are required: a missing "imageUrl" or "categories" throws and
            // ends in onFailed.
            String imageURL = mJSONObject.getString("imageUrl");
            JSONArray jsonArray = mJSONObject.getJSONArray("categories");
            if (imageURL != null) {
                // Rewrites every occurrence of the first host text with the second before the base
                // is joined to image names.
                imageURL = imageURL.replace("old-images.example", "images.example");
            }
            for(int i=0;i < jsonArray.length(); i++){
                StickersCategoryPojo stickersCategoryPojo = new StickersCategoryPojo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each field is optional, so an entry with none of these keys still adds a pojo
                // with nothing set.
                if(jsonObject.has("name")){
                    stickersCategoryPojo.setName(jsonObject.getString("name"));
                }
                if(jsonObject.has("version")){
                    stickersCategoryPojo.setVersion(jsonObject.getString("version"));
                }
                if(jsonObject.has("image")){
                    // Plain concatenation with no separator: base "base/" plus image "a.png" gives
                    // "base/a.png", so the base must end with its own slash.
                    stickersCategoryPojo.setImage(imageURL + jsonObject.getString("image"));
                }
                if(jsonObject.has("packageId")){
                    stickersCategoryPojo.setPackageId(jsonObject.getString("packageId"));
                }
                if(jsonObject.has("id")){
                    stickersCategoryPojo.setId(jsonObject.getString("id"));
                }
                stickersCategoryPojoList.add(stickersCategoryPojo);
            }
            if (null != mOnJsonParsingListener) {
                mOnJsonParsingListener.onFinished(stickersCategoryPojoList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (null != mOnJsonParsingListener) {
                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    /**
     * For each parser instance with a listener, exactly one of these two methods is called, once.
     */
    public interface OnJsonParsingListener {
        void onFinished(List<StickersCategoryPojo> stickersCategoryPojoList);

        void onFailed(String message);
    }
}
