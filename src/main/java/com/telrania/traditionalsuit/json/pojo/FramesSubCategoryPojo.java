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

    /**
     * The parameter is named image, but it is stored as the frame JSON string.
     */
    public void setFrameJson(String image) {
        this.mFrameJson = image;
    }
}
