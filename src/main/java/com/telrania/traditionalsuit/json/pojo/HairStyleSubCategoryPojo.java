/*
 * Holds one hair style image URL string, null until its setter runs.
 */
package com.telrania.traditionalsuit.json.pojo;

public class HairStyleSubCategoryPojo {
    private String mImageUrl;

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }
}
