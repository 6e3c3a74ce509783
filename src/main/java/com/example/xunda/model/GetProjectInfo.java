/*
 * Holds seven String fields and an Equip list of ApplyEquip, each behind a plain getter and
 * setter; GetProjectData carries a list of these.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class GetProjectInfo {


  private String Address;
  /**
   * Id and Cid are separate fields, and nothing enforces any link between them.
   */
  private String Cid;
  private String Company;
  private String Contract_no;
  private String Id;
  private String Name;
  private String Ty;
  /**
   * Equip holds ApplyEquip entries, not the EquipInfo type used by the details records; it is
   * stored and returned by reference and is null until set.
   */
  private ArrayList<ApplyEquip> Equip;


  public String getAddress() {
    return Address;
  }

  public void setAddress(String Address) {
    this.Address = Address;
  }

  public String getCid() {
    return Cid;
  }

  public void setCid(String Cid) {
    this.Cid = Cid;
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

  public String getId() {
    return Id;
  }

  public void setId(String Id) {
    this.Id = Id;
  }

  public String getName() {
    return Name;
  }

  public void setName(String Name) {
    this.Name = Name;
  }

  public String getTy() {
    return Ty;
  }

  public void setTy(String Ty) {
    this.Ty = Ty;
  }

  public ArrayList<ApplyEquip> getEquip() {
    return Equip;
  }

  public void setEquip(ArrayList<ApplyEquip> Equip) {
    this.Equip = Equip;
  }

}
