/*
 * Holds a frame's preview image and its frame JSON; the JSON is kept as an unparsed string and is
 * not validated on set.
 */
package com.telrania.traditionalsuit.json.pojo;

public class FramesSubCategoryPojo {
    private String mPreviewImage;
    private String mFrameJson;

    public String getPreviewImage() {
        return mPreviewImage;
    }

    public void setPreviewImage(String image) {
        this.mPreviewImage = image;
    }

    public String getFrameJson() {
        return mFrameJson;
    }

    public void setFrameJson(String frameJson) {
        this.mFrameJson = frameJson;
    }
}
