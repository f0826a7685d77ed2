package com.telrania.traditionalsuit.json.pojo;

/**
 * One background entry. Every field is a String and stays null until its setter runs.
 */
public class BgPOJO {
    private String name;
    private String version;
    private String image;

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
