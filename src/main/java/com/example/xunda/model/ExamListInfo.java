/*
 * Holds seven String fields with plain getters and setters and no logic; unset fields read as
 * null.
 */
package com.example.xunda.model;

public class ExamListInfo {


  /**
   * Addtime is plain text; no date parsing or formatting happens here.
   */
  private String Addtime;
  private String Id;
  /**
   * Nums is kept as a String, so any counting or sorting by it needs parsing, and Integer.parseInt
   * throws NumberFormatException on null or non-numeric text.
   */
  private String Nums;
  private String Project_name;
  private String Series_name;
  private String Submit_tname;
  private String Ty;

  public String getAddtime() {
    return Addtime;
  }

  public void setAddtime(String Addtime) {
    this.Addtime = Addtime;
  }

  public String getId() {
    return Id;
  }

  public void setId(String Id) {
    this.Id = Id;
  }

  public String getNums() {
    return Nums;
  }

  public void setNums(String Nums) {
    this.Nums = Nums;
  }

  public String getProject_name() {
    return Project_name;
  }

  public void setProject_name(String Project_name) {
    this.Project_name = Project_name;
  }

  public String getSeries_name() {
    return Series_name;
  }

  public void setSeries_name(String Series_name) {
    this.Series_name = Series_name;
  }

  public String getSubmit_tname() {
    return Submit_tname;
  }

  public void setSubmit_tname(String Submit_tname) {
    this.Submit_tname = Submit_tname;
  }

  public String getTy() {
    return Ty;
  }

  public void setTy(String Ty) {
    this.Ty = Ty;
  }
}
