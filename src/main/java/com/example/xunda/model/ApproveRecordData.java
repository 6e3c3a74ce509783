/*
 * Wraps a list of ApproveRecordInfo records as the data field of a ResultBase subclass; the list
 * stays null until set.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class ApproveRecordData extends ResultBase{

  private ArrayList<ApproveRecordInfo> data;

  public ArrayList<ApproveRecordInfo> getData() {
    return data;
  }

  public void setData(ArrayList<ApproveRecordInfo> data) {
    this.data = data;
  }
}
