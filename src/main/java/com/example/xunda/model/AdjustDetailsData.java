/*
 * Wraps a single AdjustDetailsInfo record as the data field of a ResultBase subclass.
 */
package com.example.xunda.model;

public class AdjustDetailsData extends ResultBase{

  private AdjustDetailsInfo data;

  public AdjustDetailsInfo getData() {
    return data;
  }

  public void setData(AdjustDetailsInfo data) {
    this.data = data;
  }
}
