/*
 * Clamps an integer score and maps it to a background color and a matching text color for display.
 */
package com.example.xunda.model;

public class Score {

    private int score;//得分
    private String bgColor;//背景颜色

    /**
     * 85 <= score：绿色
     * 70 <= score < 85：白色
     * 55 <= score < 70：黄色
     * 0 < score < 55：红色
     * 0：红色
     */
    public String getBgColor() {
        if (score == 0)
            bgColor="#db0917";
        else if (0<score&&score<55)
            bgColor="#db0917";
        else if (55<=score&&score<70)
            bgColor="#fabd2e";
        else if (70<=score&&score<85)
                bgColor="#ffffff";
        else
            bgColor="#30A636";

        return bgColor;
    }

    public String getScore() {

        return String.valueOf(score);
    }

    /**
     * Reads the bgColor left by the last getBgColor call, so getBgColor must run first; e.g. a
     * score of 72 gives "#ffffff", then this returns "#636363", and every other background gets
     * white text.
     */
    public String getTextColor() {
        if (bgColor.equals("#ffffff"))
            return "#636363";
        return "#ffffff";
    }

    /**
     * Values of 100 or more are stored as 100, e.g. setScore(120) then getScore() gives "100";
     * other values are kept as passed.
     */
    public void setScore(int score) {

        if (Math.round(score)==0)
            this.score = 0;
        else if (Math.round(score) >= 100)
            this.score = 100;
        else
            this.score = score;
    }
}
