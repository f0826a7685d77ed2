package com.telrania.traditionalsuit.json.pojo;

/**
 * One frame category: a name and a numeric id kept as a String. Both stay null until set.
 */
public class FrameCategoryPojo {
    private String mName;
    private String mId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }
}
