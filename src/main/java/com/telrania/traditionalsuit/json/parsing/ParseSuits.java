/*
 * Reads a page of suit frames into pojos, joining each image name and the optional next-page path
 * onto the "imageUrl" base, and reports the list or the error to a listener. The parse runs in the
 * constructor, so the callback fires before it returns.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.SuitsPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseSuits {

    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    public ParseSuits(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {
        mJSONObject = jsonObject;
        mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson(){
        try{
            List<SuitsPojo> suitsPojoList = new ArrayList<>();
            // Used as given: no host rewriting is done here.
            String imageURL = mJSONObject.getString("imageUrl");
            // Stays null when the key is absent, which marks the last page.
            String nextPage = null;
            if(mJSONObject.has("nextPage")) {
                nextPage = mJSONObject.getString("nextPage");
            }
            JSONArray jsonArray = mJSONObject.getJSONArray("frames");
            for(int i=0;i < jsonArray.length(); i++){
                SuitsPojo suitsPojo = new SuitsPojo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject.has("name")){
                    suitsPojo.setName(jsonObject.getString("name"));
                }
                if(jsonObject.has("image")){
                    // No separator is added: base "base/" and "f1.png" give "base/f1.png".
                    suitsPojo.setImage(imageURL + jsonObject.getString("image"));
                }
                // Every frame on the page carries the same next-page URL; with an empty "frames"
                // array no pojo exists to carry it, so the link is lost.
                suitsPojo.setNextPageUrl(nextPage == null ? null : imageURL + nextPage);
                suitsPojoList.add(suitsPojo);
            }
            if (null != mOnJsonParsingListener) {
                mOnJsonParsingListener.onFinished(suitsPojoList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (null != mOnJsonParsingListener) {
                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    /**
     * Exactly one method is called per instance with a listener.
     */
    public interface OnJsonParsingListener {
        void onFinished(List<SuitsPojo> suitsPojoList);

        void onFailed(String message);
    }
}
