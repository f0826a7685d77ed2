package com.telrania.traditionalsuit.json.pojo;

/**
 * One promoted Play Store app. All strings are null until set and are stored without checks.
 */
public class PlayStorePOJO {
    private String name;
    private String icon;
    private String appId;
    private String packageAp;

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageAp(String packageAp) {
        this.packageAp = packageAp;
    }
}
