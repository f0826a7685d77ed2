/*
 * Holds the name, icon image, id and package name of a listed app as plain strings with unchecked
 * getters and setters.
 */
package com.telrania.traditionalsuit.json.pojo;

public class MoreAppsPojo {
    private String appName;
    private String appIconImage;
    private String appId;
    private String mPackageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIconImage() {
        return appIconImage;
    }

    public void setAppIconImage(String appIconImage) {
        this.appIconImage = appIconImage;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String mPackageName) {
        // The parameter has the field's exact name, so this. is required; without it the field
        // would never change and getPackageName would return null.
        this.mPackageName = mPackageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
