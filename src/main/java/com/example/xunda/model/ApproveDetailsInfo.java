/*
 * Holds one record as fourteen private String fields and four lists: CheckInfo and EquipInfo
 * entries, ApproveNameInfo members, and plain String values under Process_name. Each field has a
 * bare getter and setter with no checks, so unset fields read as null. It shares several field
 * names and both the CheckInfo and EquipInfo list types with AdjustDetailsInfo, and
 * ApproveDetailsData carries one instance.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class ApproveDetailsInfo {


  private String Address;
  private String Addtime;
  private String Company;
  private String Contract_no;
  /**
   * Has_role is text, not a boolean; no conversion happens in this class.
   */
  private String Has_role;
  private String Id;
  private String Project_name;
  private String Status;
  private String Step;
  private String Ty;
  private String U_area;
  private String U_company;
  private String Uid;
  private String Uname;
  /**
   * The lists are stored and returned by reference, so editing a list obtained from a getter
   * changes this record's list as well.
   */
  private ArrayList<CheckInfo> Check_list;
  private ArrayList<EquipInfo> Equip_list;
  private ArrayList<ApproveNameInfo> Member_list;
  /**
   * Process_name is a list of Strings here, while DealInfo keeps a field of the same name as a
   * single String.
   */
  private ArrayList<String> Process_name;

  public String getAddress() {
    return Address;
  }

  public void setAddress(String Address) {
    this.Address = Address;
  }

  public String getAddtime() {
    return Addtime;
  }

  public void setAddtime(String Addtime) {
    this.Addtime = Addtime;
  }

  public String getCompany() {
    return Company;
  }

  public void setCompany(String Company) {
    this.Company = Company;
  }

  public String getContract_no() {
    return Contract_no;
  }

  public void setContract_no(String Contract_no) {
    this.Contract_no = Contract_no;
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

  public String getProject_name() {
    return Project_name;
  }

  public void setProject_name(String Project_name) {
    this.Project_name = Project_name;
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

  public String getTy() {
    return Ty;
  }

  public void setTy(String Ty) {
    this.Ty = Ty;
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

  public ArrayList<CheckInfo> getCheck_list() {
    return Check_list;
  }

  public void setCheck_list(ArrayList<CheckInfo> Check_list) {
    this.Check_list = Check_list;
  }

  public ArrayList<EquipInfo> getEquip_list() {
    return Equip_list;
  }

  public void setEquip_list(ArrayList<EquipInfo> Equip_list) {
    this.Equip_list = Equip_list;
  }

  /**
   * Each ApproveNameInfo element also exposes its Pic list as a public field, so entries can be
   * changed without going through setters.
   */
  public ArrayList<ApproveNameInfo> getMember_list() {
    return Member_list;
  }

  public void setMember_list(ArrayList<ApproveNameInfo> Member_list) {
    this.Member_list = Member_list;
  }

  public ArrayList<String> getProcess_name() {
    return Process_name;
  }

  public void setProcess_name(ArrayList<String> Process_name) {
    this.Process_name = Process_name;
  }

}
