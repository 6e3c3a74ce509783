/*
 * Holds five String fields, each with a plain getter and setter; GetProjectInfo keeps a list of
 * these under Equip.
 */
package com.example.xunda.model;

public class ApplyEquip {


  /**
   * All five values, including Debug, are kept as text, and any field not set stays null.
   */
  private String Debug;
  private String Ladder_ty;
  private String No;
  private String Process;
  private String Table;

  public String getDebug() {
    return Debug;
  }

  public void setDebug(String Debug) {
    this.Debug = Debug;
  }

  public String getLadder_ty() {
    return Ladder_ty;
  }

  public void setLadder_ty(String Ladder_ty) {
    this.Ladder_ty = Ladder_ty;
  }

  public String getNo() {
    return No;
  }

  public void setNo(String No) {
    this.No = No;
  }

  public String getProcess() {
    return Process;
  }

  public void setProcess(String Process) {
    this.Process = Process;
  }

  public String getTable() {
    return Table;
  }

  public void setTable(String Table) {
    this.Table = Table;
  }
}
