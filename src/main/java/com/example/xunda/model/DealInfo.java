/*
 * Holds seven String fields with a plain getter and setter each and no logic or checks; unset
 * fields read as null.
 */
package com.example.xunda.model;

public class DealInfo {


  private String Addtime;
  private String Id;
  private String Name;
  private String No;
  /**
   * Process_name is a single String here, unlike ApproveDetailsInfo, where a field of the same
   * name is a list of Strings, so values cannot be passed between the two without conversion.
   */
  private String Process_name;
  private String Status;
  private String Submit_name;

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

  public String getName() {
    return Name;
  }

  public void setName(String Name) {
    this.Name = Name;
  }

  public String getNo() {
    return No;
  }

  public void setNo(String No) {
    this.No = No;
  }

  public String getProcess_name() {
    return Process_name;
  }

  public void setProcess_name(String Process_name) {
    this.Process_name = Process_name;
  }

  public String getStatus() {
    return Status;
  }

  public void setStatus(String Status) {
    this.Status = Status;
  }

  public String getSubmit_name() {
    return Submit_name;
  }

  public void setSubmit_name(String Submit_name) {
    this.Submit_name = Submit_name;
  }
}
