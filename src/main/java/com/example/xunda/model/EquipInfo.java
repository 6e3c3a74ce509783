/*
 * Holds five String fields with plain accessors; AdjustDetailsInfo and ApproveDetailsInfo each
 * keep a list of these under Equip_list.
 */
package com.example.xunda.model;

public class EquipInfo {


  /**
   * No field is checked or converted, and nothing links these values to ApplyEquip, which has a
   * different set of fields.
   */
  private String Company;
  private String Equip;
  private String Manage;
  private String Tname;
  private String Ty;

  public String getCompany() {
    return Company;
  }

  public void setCompany(String Company) {
    this.Company = Company;
  }

  public String getEquip() {
    return Equip;
  }

  public void setEquip(String Equip) {
    this.Equip = Equip;
  }

  public String getManage() {
    return Manage;
  }

  public void setManage(String Manage) {
    this.Manage = Manage;
  }

  public String getTname() {
    return Tname;
  }

  public void setTname(String Tname) {
    this.Tname = Tname;
  }

  public String getTy() {
    return Ty;
  }

  public void setTy(String Ty) {
    this.Ty = Ty;
  }
}
