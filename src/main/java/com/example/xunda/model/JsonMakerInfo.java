/*
 * Read-only Serializable record of one site. It holds the id, name, address and Lat_lng, the Ty
 * and Ladder_ty strings, the area and the company each as an id and a name, the manager's name and
 * phone, the Mtg_h5 and Ins_h5 strings, and Check_nums. Serializable lets it travel in an Intent
 * or Bundle.
 */
package com.example.xunda.model;

import java.io.Serializable;

public class JsonMakerInfo implements Serializable {
    private String Id;
    private String Name;
    private String Address;
    /**
     * Both coordinates are kept in this one string rather than in two numbers.
     */
    private String Lat_lng;
    private String Ty;
    private String Ladder_ty;
    private String Area_id;
    private String Area_name;
    private String Company_id;
    private String Company_name;
    private String Manager_tname;
    private String Manager_phone;
    private String Mtg_h5;
    private String Ins_h5;
    /**
     * The only numeric field; when nothing assigns it, it reads 0.
     */
    private int Check_nums;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getAddress() {
        return Address;
    }

    public String getLat_lng() {
        return Lat_lng;
    }

    public String getTy() {
        return Ty;
    }

    public String getLadder_ty() {
        return Ladder_ty;
    }

    public String getArea_id() {
        return Area_id;
    }

    public String getArea_name() {
        return Area_name;
    }

    public String getCompany_id() {
        return Company_id;
    }

    public String getCompany_name() {
        return Company_name;
    }

    public String getManager_tname() {
        return Manager_tname;
    }

    public String getManager_phone() {
        return Manager_phone;
    }

    public String getMtg_h5() {
        return Mtg_h5;
    }

    public String getIns_h5() {
        return Ins_h5;
    }

    public int getCheck_nums() {
        return Check_nums;
    }
}
