/*
 * Holds five fields, Duration and Pass_num as ints and Nums, Pass_percent and Question_num as
 * Strings, each with a plain accessor.
 */
package com.example.xunda.model;

public class ExamSetInfo {


  /**
   * The int fields read as 0 when never set, while the String fields read as null, so callers must
   * handle both defaults.
   */
  private int Duration;
  private String Nums;
  private int Pass_num;
  private String Pass_percent;
  private String Question_num;

  public int getDuration() {
    return Duration;
  }

  public void setDuration(int Duration) {
    this.Duration = Duration;
  }

  public String getNums() {
    return Nums;
  }

  public void setNums(String Nums) {
    this.Nums = Nums;
  }

  public int getPass_num() {
    return Pass_num;
  }

  public void setPass_num(int Pass_num) {
    this.Pass_num = Pass_num;
  }

  public String getPass_percent() {
    return Pass_percent;
  }

  public void setPass_percent(String Pass_percent) {
    this.Pass_percent = Pass_percent;
  }

  public String getQuestion_num() {
    return Question_num;
  }

  public void setQuestion_num(String Question_num) {
    this.Question_num = Question_num;
  }
}
