/*
 * Holds one background image string, null until set.
 */
package com.telrania.traditionalsuit.json.pojo;

public class BgSubCategoryPojo {
    private String mImage;

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }
}
