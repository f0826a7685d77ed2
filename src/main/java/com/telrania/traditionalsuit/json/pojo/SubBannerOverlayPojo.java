package com.telrania.traditionalsuit.json.pojo;

/**
 * One item inside a sticker, overlay or effect category. Every field is a String and stays null
 * until its setter runs.
 */
public class SubBannerOverlayPojo {
    private String name;
    private String changeTag;
    private String image;
    private String productId;

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
