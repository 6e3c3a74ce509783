/*
 * Holds three String fields and a Pic list of Strings; AdjustDetailsInfo and ApproveDetailsInfo
 * both keep lists of these.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class CheckInfo {


  private String Answer;
  private String Evidence;
  private String Qname;
  /**
   * The setter keeps the given list itself, so later changes to that list show up here; it reads
   * as null until set.
   */
  private ArrayList<String> Pic;

  public String getAnswer() {
    return Answer;
  }

  public void setAnswer(String Answer) {
    this.Answer = Answer;
  }

  public String getEvidence() {
    return Evidence;
  }

  public void setEvidence(String Evidence) {
    this.Evidence = Evidence;
  }

  public String getQname() {
    return Qname;
  }

  public void setQname(String Qname) {
    this.Qname = Qname;
  }

  public ArrayList<String> getPic() {
    return Pic;
  }

  public void setPic(ArrayList<String> Pic) {
    this.Pic = Pic;
  }
}
