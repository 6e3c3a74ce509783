/*
 * Holds one person's Id, Idc and Tname with a public list of image paths and an int flag. The
 * scalar fields have getters and setters, and the image list is accessed directly.
 */
package com.example.xunda.model;

import com.example.xunda.widget.MaxLengthList;

public class JsonWBCallNameInfo {
    private String Id;
    private String Idc;
    private String Tname;
    public MaxLengthList<String> imagePath = new MaxLengthList<>();
    // 判断文字填写内容是否有
    private int textEnable;

    public String getId() {
        return Id;
    }

    public String getIdc() {
        return Idc;
    }

    /**
     * getName and setName read and write the Tname field.
     */
    public String getName() {
        return Tname;
    }

    public int getTextEnable() {
        return textEnable;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setIdc(String idc) {
        Idc = idc;
    }

    public void setName(String name) {
        Tname = name;
    }

    public void setTextEnable(int textEnable) {
        this.textEnable = textEnable;
    }
}
