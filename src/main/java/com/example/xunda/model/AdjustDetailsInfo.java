/*
 * Holds one record as plain private fields with a getter and setter for each: eighteen String
 * values and two lists, one of CheckInfo and one of EquipInfo. Nothing is validated or converted,
 * so every value reaches callers exactly as it was set, and any field never set stays null.
 * AdjustDetailsData carries one instance of it.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class AdjustDetailsInfo {


  private String Addtime;
  /**
   * The Has_ fields are Strings, not booleans, so a caller testing them compares text; no parsing
   * happens here.
   */
  private String Has_all_step;
  private String Has_debug;
  private String Has_role;
  private String Id;
  private String No;
  private String Pid;
  private String Project_name;
  private String Project_ty;
  private String Status;
  /**
   * Step and Step_name are kept independently; setting one does not update the other.
   */
  private String Step;
  private String Step_name;
  private String Table_ty;
  private String Table_ty_name;
  private String U_area;
  private String U_company;
  private String Uid;
  private String Uname;
  /**
   * Both lists are held by reference: the setter stores the given ArrayList and the getter returns
   * that same object, so changes made through either one show up in this record.
   */
  private ArrayList<CheckInfo> Check_list;
  private ArrayList<EquipInfo> Equip_list;

  public String getAddtime() {
    return Addtime;
  }

  public void setAddtime(String Addtime) {
    this.Addtime = Addtime;
  }

  public String getHas_all_step() {
    return Has_all_step;
  }

  public void setHas_all_step(String Has_all_step) {
    this.Has_all_step = Has_all_step;
  }

  public String getHas_debug() {
    return Has_debug;
  }

  public void setHas_debug(String Has_debug) {
    this.Has_debug = Has_debug;
  }

  public String getHas_role() {
    return Has_role;
  }

  public void setHas_role(String Has_role) {
    this.Has_role = Has_role;
  }

  public String getId() {
    return Id;
  }

  public void setId(String Id) {
    this.Id = Id;
  }

  public String getNo() {
    return No;
  }

  public void setNo(String No) {
    this.No = No;
  }

  public String getPid() {
    return Pid;
  }

  public void setPid(String Pid) {
    this.Pid = Pid;
  }

  public String getProject_name() {
    return Project_name;
  }

  public void setProject_name(String Project_name) {
    this.Project_name = Project_name;
  }

  public String getProject_ty() {
    return Project_ty;
  }

  public void setProject_ty(String Project_ty) {
    this.Project_ty = Project_ty;
  }

  public String getStatus() {
    return Status;
  }

  public void setStatus(String Status) {
    this.Status = Status;
  }

  public String getStep() {
    return Step;
  }

  public void setStep(String Step) {
    this.Step = Step;
  }

  public String getStep_name() {
    return Step_name;
  }

  public void setStep_name(String Step_name) {
    this.Step_name = Step_name;
  }

  public String getTable_ty() {
    return Table_ty;
  }

  public void setTable_ty(String Table_ty) {
    this.Table_ty = Table_ty;
  }

  public String getTable_ty_name() {
    return Table_ty_name;
  }

  public void setTable_ty_name(String Table_ty_name) {
    this.Table_ty_name = Table_ty_name;
  }

  public String getU_area() {
    return U_area;
  }

  public void setU_area(String U_area) {
    this.U_area = U_area;
  }

  public String getU_company() {
    return U_company;
  }

  public void setU_company(String U_company) {
    this.U_company = U_company;
  }

  public String getUid() {
    return Uid;
  }

  public void setUid(String Uid) {
    this.Uid = Uid;
  }

  public String getUname() {
    return Uname;
  }

  public void setUname(String Uname) {
    this.Uname = Uname;
  }

  /**
   * Returns null, not an empty list, until setCheck_list has been called, so callers iterating it
   * must check for null first.
   */
  public ArrayList<CheckInfo> getCheck_list() {
    return Check_list;
  }

  public void setCheck_list(ArrayList<CheckInfo> Check_list) {
    this.Check_list = Check_list;
  }

  /**
   * The same null-until-set rule as getCheck_list applies here.
   */
  public ArrayList<EquipInfo> getEquip_list() {
    return Equip_list;
  }

  public void setEquip_list(ArrayList<EquipInfo> Equip_list) {
    this.Equip_list = Equip_list;
  }


}
