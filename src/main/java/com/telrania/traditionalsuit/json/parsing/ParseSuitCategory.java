/*
 * Reads the "categories" array into suit category objects with a name and numeric version and id,
 * and reports an ArrayList or the error to a listener. All parsing happens during construction, so
 * the callback runs before the constructor returns.
 */
package com.telrania.traditionalsuit.json.parsing;

import com.telrania.traditionalsuit.json.pojo.SuitsCategoryPojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseSuitCategory {

    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    public ParseSuitCategory(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener) {
        mJSONObject = jsonObject;
        mOnJsonParsingListener = onJsonParsingListener;
        // The result exists only through the callback; the instance keeps no list.
        parseJson();
    }

    private void parseJson(){
        ArrayList<SuitsCategoryPojo> suitsCategoryPojoList = new ArrayList<>();
        try{
            // Unlike the other parsers, no "imageUrl" base is read, so that key may be absent
            // here.
            JSONArray jsonArray = mJSONObject.getJSONArray("categories");
            for(int i=0;i < jsonArray.length(); i++){
                SuitsCategoryPojo suitsCategoryPojo = new SuitsCategoryPojo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject.has("name")){
                    suitsCategoryPojo.setmName(jsonObject.getString("name"));
                }
                if(jsonObject.has("version")){
                    // Read with getInt, so a value that cannot be read as an integer throws and
                    // the whole parse goes to onFailed.
                    suitsCategoryPojo.setmVersion(jsonObject.getInt("version"));
                }
                if(jsonObject.has("id")){
                    suitsCategoryPojo.setmId(jsonObject.getInt("id"));
                }
                // An empty "categories" array still succeeds and delivers an empty list.
                suitsCategoryPojoList.add(suitsCategoryPojo);
            }
            if (null != mOnJsonParsingListener) {
                mOnJsonParsingListener.onFinished(suitsCategoryPojoList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (null != mOnJsonParsingListener) {
                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }

    public interface OnJsonParsingListener {
        void onFinished(ArrayList<SuitsCategoryPojo> suitsCategoryPojoList);

        void onFailed(String message);
    }
}
