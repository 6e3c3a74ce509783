/*
 * Describes one tool item with content, file path, id and name strings, plus two local-only
 * fields: a selection flag and a list of content image paths.
 */
package com.example.xunda.model;

import com.example.xunda.widget.MaxLengthList;

public class ToolsInfo {
    private String Content;
    private String Filepath;
    private String Id;
    private String Name;
    private boolean is_selected;//是否选中(本地)
    /**
     * Public and created per instance, so it is non-null until setImagePath replaces it; callers
     * reach the same list through the field or through getImagePath.
     */
    public MaxLengthList<String> imagePath=new MaxLengthList<>();//内容图片路径(本地)

    public String getContent() {
        return Content;
    }

    public String getFilepath() {
        return Filepath;
    }

    public String getId() {
        return Id;
    }

    public MaxLengthList<String> getImagePath() {
        return imagePath;
    }

    public String getName() {
        return Name;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setFilepath(String filepath) {
        Filepath = filepath;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setImagePath(MaxLengthList<String> imagePath) {
        this.imagePath = imagePath;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public void setName(String name) {
        Name = name;
    }

}
