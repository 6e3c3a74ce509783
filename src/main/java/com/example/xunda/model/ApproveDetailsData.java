/*
 * Wraps one ApproveDetailsInfo record as the data field of a ResultBase subclass, in the same
 * shape as AdjustDetailsData.
 */
package com.example.xunda.model;

public class ApproveDetailsData extends ResultBase{

  private ApproveDetailsInfo data;

  public ApproveDetailsInfo getData() {
    return data;
  }

  public void setData(ApproveDetailsInfo data) {
    this.data = data;
  }
}
