/*
 * Holds two Strings and a Pic list of Strings; ApproveDetailsInfo keeps a list of these.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class ApproveNameInfo {


  private String Idc;
  private String Tname;
  /**
   * Pic is public, so it can be read or replaced directly as well as through getPic and setPic.
   */
  public ArrayList<String> Pic;

  public String getIdc() {
    return Idc;
  }

  public void setIdc(String Idc) {
    this.Idc = Idc;
  }

  public String getTname() {
    return Tname;
  }

  public void setTname(String Tname) {
    this.Tname = Tname;
  }

  public ArrayList<String> getPic() {
    return Pic;
  }

  public void setPic(ArrayList<String> Pic) {
    this.Pic = Pic;
  }
}
