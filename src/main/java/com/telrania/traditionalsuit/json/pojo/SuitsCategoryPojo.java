package com.telrania.traditionalsuit.json.pojo;

/**
 * One suit category. The name is null and the numbers are 0 until their setters run.
 */
public class SuitsCategoryPojo {
    private String mName;
    private int mVersion;
    private int mId;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmVersion(int mVersion) {
        this.mVersion = mVersion;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }
}
