/*
 * Device record whose Id, No, Floor, Station and Ladder_ty are all kept as strings, so
 * numeric-looking values need parsing before any arithmetic.
 */
package com.example.xunda.model;

public class JsonProjectDevice {
    private String Id;
    private String No;
    private String Floor;
    private String Station;
    private String Ladder_ty;

    public String getId() {
        return Id;
    }

    public String getNo() {
        return No;
    }

    public String getFloor() {
        return Floor;
    }

    public String getStation() {
        return Station;
    }

    public String getLadder_ty() {
        return Ladder_ty;
    }
}
