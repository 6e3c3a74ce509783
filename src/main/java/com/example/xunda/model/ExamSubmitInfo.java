/*
 * Holds six String fields with plain getters and setters and no logic.
 */
package com.example.xunda.model;

public class ExamSubmitInfo{


  private String Id;
  /**
   * The counts and percentages are all Strings here, whereas ExamWaitInfo keeps Must_percent and
   * Pass_percent as ints, so moving values between the two needs conversion; Integer.parseInt
   * throws NumberFormatException on null or non-numeric text.
   */
  private String Must_exam_nums;
  private String Must_percent;
  private String Name;
  private String Pass_exam_nums;
  private String Pass_percent;

  public String getId() {
    return Id;
  }

  public void setId(String Id) {
    this.Id = Id;
  }

  public String getMust_exam_nums() {
    return Must_exam_nums;
  }

  public void setMust_exam_nums(String Must_exam_nums) {
    this.Must_exam_nums = Must_exam_nums;
  }

  public String getMust_percent() {
    return Must_percent;
  }

  public void setMust_percent(String Must_percent) {
    this.Must_percent = Must_percent;
  }

  public String getName() {
    return Name;
  }

  public void setName(String Name) {
    this.Name = Name;
  }

  public String getPass_exam_nums() {
    return Pass_exam_nums;
  }

  public void setPass_exam_nums(String Pass_exam_nums) {
    this.Pass_exam_nums = Pass_exam_nums;
  }

  public String getPass_percent() {
    return Pass_percent;
  }

  public void setPass_percent(String Pass_percent) {
    this.Pass_percent = Pass_percent;
  }
}
