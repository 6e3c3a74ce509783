/*
 * Wraps a list of GetProjectInfo records as the data field of a ResultBase subclass; data is null
 * until set.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class GetProjectData extends ResultBase{

  private ArrayList<GetProjectInfo> data;

  public ArrayList<GetProjectInfo> getData() {
    return data;
  }

  public void setData(ArrayList<GetProjectInfo> data) {
    this.data = data;
  }
}
