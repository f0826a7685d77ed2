/*
 * Holds a hair style category's name and reference code as plain strings, null until set.
 */
package com.telrania.traditionalsuit.json.pojo;

public class HairStylesCategoryPojo {
    private String mName;
    private String mRefCode;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getRefCode() {
        return mRefCode;
    }

    public void setRefCode(String refCode) {
        this.mRefCode = refCode;
    }
}
