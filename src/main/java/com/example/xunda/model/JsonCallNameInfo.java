/*
 * Mutable holder of two id strings, a name and an int flag, plus a public imagePath list that
 * callers reach directly, with no accessor.
 */
package com.example.xunda.model;

import com.example.xunda.widget.MaxLengthList;

public class JsonCallNameInfo {
    private int textEnable;
    private String Id;
    private String Idc;
    private String Tname;
    public MaxLengthList<String> imagePath = new MaxLengthList<>();//拍照的图片路径
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getIdc() {
        return Idc;
    }

    public void setIdc(String idc) {
        Idc = idc;
    }

    /**
     * getName and setName read and write the Tname field; no accessor uses that field's own name.
     */
    public String getName() {
        return Tname;
    }

    public void setName(String name) {
        Tname = name;
    }

    public int getTextEnable() {
        return textEnable;
    }

    public void setTextEnable(int textEnable) {
        this.textEnable = textEnable;
    }
}
