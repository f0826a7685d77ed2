/*
 * Mutable holder of ten string properties describing a promoted package, each read and written by
 * a plain getter and setter with no checks or conversion, so every field stays null until its
 * setter runs.
 */
package com.telrania.traditionalsuit.json.pojo;

public class BannerPOJO {
    private String packageId;
    private String packageName;
    private String packageDesc;
    private String imageNew;
    private String icon;
    private String cta;
    private String version;
    private String refCode;
    private String promoApp;
    private String frameType;

    public String getPromoApp() {
        return promoApp;
    }

    public void setPromoApp(String promoApp) {
        // Each setter's parameter shares its field's name, so the this. prefix is what writes the
        // field; without it the parameter would be assigned to itself and the field would stay
        // null.
        this.promoApp = promoApp;
    }

    public String getFrameType() {
        return frameType;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public String getImageNew() {
        return imageNew;
    }

    public void setImageNew(String imageNew) {
        this.imageNew = imageNew;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }
}
