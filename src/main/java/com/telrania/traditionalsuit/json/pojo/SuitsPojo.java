package com.telrania.traditionalsuit.json.pojo;

/**
 * One online suit. nextPageUrl is the same for every suit of a page, and null on the last page.
 */
public class SuitsPojo {
    private String name;
    private String image;
    private String nextPageUrl;

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }
}
