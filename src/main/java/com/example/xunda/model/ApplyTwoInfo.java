/*
 * Holds eleven lowercase String fields, most of them in pairs of a value and a matching _id field
 * (fb and fb_id, leader and leader_id, and so on), with one getter and setter per field; only type
 * has no _id partner.
 */
package com.example.xunda.model;

public class ApplyTwoInfo {


  /**
   * Each value and its _id partner are set separately, so nothing keeps a pair consistent; a
   * caller changing one must change the other itself.
   */
  private String fb;
  private String fb_id;
  private String leader;
  private String leader_id;
  private String manager;
  private String manager_id;
  private String no;
  private String no_id;
  /**
   * Like every other field here, type reads as null from its getter until it has been set.
   */
  private String type;
  private String worker;
  private String worker_id;

  public String getFb() {
    return fb;
  }

  public void setFb(String fb) {
    this.fb = fb;
  }

  public String getFb_id() {
    return fb_id;
  }

  public void setFb_id(String fb_id) {
    this.fb_id = fb_id;
  }

  public String getLeader() {
    return leader;
  }

  public void setLeader(String leader) {
    this.leader = leader;
  }

  public String getLeader_id() {
    return leader_id;
  }

  public void setLeader_id(String leader_id) {
    this.leader_id = leader_id;
  }

  public String getManager() {
    return manager;
  }

  public void setManager(String manager) {
    this.manager = manager;
  }

  public String getManager_id() {
    return manager_id;
  }

  public void setManager_id(String manager_id) {
    this.manager_id = manager_id;
  }

  public String getNo() {
    return no;
  }

  public void setNo(String no) {
    this.no = no;
  }

  public String getNo_id() {
    return no_id;
  }

  public void setNo_id(String no_id) {
    this.no_id = no_id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getWorker() {
    return worker;
  }

  public void setWorker(String worker) {
    this.worker = worker;
  }

  public String getWorker_id() {
    return worker_id;
  }

  public void setWorker_id(String worker_id) {
    this.worker_id = worker_id;
  }
}
