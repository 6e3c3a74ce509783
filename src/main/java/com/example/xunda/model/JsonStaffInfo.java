/*
 * Holds a staff member's details as twelve public String fields and makes the object Parcelable so
 * it can be passed through an Android Parcel. writeToParcel writes the fields in a fixed order,
 * and CREATOR reads them back in that same order into a new object.
 */
package com.example.xunda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JsonStaffInfo implements Parcelable {

    public String No;
    public String Tname;
    public String Company;
    public String Position;
    public String Face;
    public String Id;
    public String Idc;
    public String Is_teamer;
    public String Up_lead;
    public String Phone;
    public String Area;
    public String Avatar;

    public static final Parcelable.Creator<JsonStaffInfo> CREATOR = new Parcelable.Creator<JsonStaffInfo>() {
        @Override
        public JsonStaffInfo createFromParcel(Parcel in) {
            JsonStaffInfo info = new JsonStaffInfo();
            // Same order as writeToParcel: No, Tname, Company, Position, Face, Idc, Up_lead,
            // Phone, Area, Is_teamer, Id, Avatar.
            info.No = in.readString();
            info.Tname = in.readString();
            info.Company = in.readString();
            info.Position = in.readString();
            info.Face = in.readString();
            info.Idc = in.readString();
            info.Up_lead = in.readString();
            info.Phone = in.readString();
            info.Area = in.readString();
            info.Is_teamer = in.readString();
            info.Id = in.readString();
            info.Avatar = in.readString();
            return info;
        }

        @Override
        public JsonStaffInfo[] newArray(int size) {
            // The framework calls this when it reads an array of this type; it only allocates an
            // array of null slots.
            return new JsonStaffInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The write order is the parcel layout. A new field must be written and read at the same
        // position in both methods, or every later field shifts into the wrong member. A null
        // string is written, and read back, as null.
        parcel.writeString(No);
        parcel.writeString(Tname);
        parcel.writeString(Company);
        parcel.writeString(Position);
        parcel.writeString(Face);
        parcel.writeString(Idc);
        parcel.writeString(Up_lead);
        parcel.writeString(Phone);
        parcel.writeString(Area);
        parcel.writeString(Is_teamer);
        parcel.writeString(Id);
        parcel.writeString(Avatar);
    }
}
