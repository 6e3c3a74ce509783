/*
 * Holds seven String fields and a Pic list of Strings, each behind a plain getter and setter;
 * ApproveRecordData carries a list of these.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class ApproveRecordInfo {


  private String Addtime;
  /**
   * The field is named Cotent but its accessors are getContent and setContent, so code that reads
   * fields by name sees Cotent while code using the accessors sees Content.
   */
  private String Cotent;
  private String Id;
  private String Re_time;
  private String Reply;
  private String Tname;
  private String Status;
  /**
   * Pic is stored by reference and is null until set.
   */
  private ArrayList<String> Pic;

  public String getAddtime() {
    return Addtime;
  }

  public void setAddtime(String Addtime) {
    this.Addtime = Addtime;
  }

  public String getContent() {
    return Cotent;
  }

  public void setContent(String Cotent) {
    this.Cotent = Cotent;
  }

  public String getId() {
    return Id;
  }

  public void setId(String Id) {
    this.Id = Id;
  }

  public String getRe_time() {
    return Re_time;
  }

  public void setRe_time(String Re_time) {
    this.Re_time = Re_time;
  }

  public String getReply() {
    return Reply;
  }

  public void setReply(String Reply) {
    this.Reply = Reply;
  }

  public String getTname() {
    return Tname;
  }

  public void setTname(String Tname) {
    this.Tname = Tname;
  }

  public String getStatus() {
    return Status;
  }

  public void setStatus(String Status) {
    this.Status = Status;
  }

  public ArrayList<String> getPic() {
    return Pic;
  }

  public void setPic(ArrayList<String> Pic) {
    this.Pic = Pic;
  }
}
