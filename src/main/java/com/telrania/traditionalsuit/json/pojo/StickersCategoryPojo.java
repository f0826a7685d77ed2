package com.telrania.traditionalsuit.json.pojo;

/**
 * One sticker or overlay category. Every field is a String, null until its setter runs; id holds
 * a number.
 */
public class StickersCategoryPojo {
    private String name;
    private String version;
    private String image;
    private String packageId;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
