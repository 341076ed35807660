/*
 * Holds a user ID, a plan count and a name, and parcels them as two ints followed by a string.
 * Fields are private and reached only through the getters and setters, or rebuilt from a Parcel
 * through CREATOR.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskFieldPlan implements Parcelable {
    /**
     * Unlike the other models, these fields are private, so package code must use the accessors.
     */
    private int PlanCount;
    private String Name;
    private int UserID;

    public TaskFieldPlan() {

    }

    public TaskFieldPlan(Parcel parcel) {
        // UserID is read first although it is declared last. The order UserID, PlanCount, Name
        // matches writeToParcel.
        UserID = parcel.readInt();
        PlanCount=parcel.readInt();
        Name=parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(UserID);
        dest.writeInt(PlanCount);
        dest.writeString(Name);
    }

    /**
     * Android uses this Creator to rebuild TaskFieldPlan objects and arrays from a Parcel.
     */
    public static Parcelable.Creator<TaskFieldPlan> CREATOR=new Creator<TaskFieldPlan>() {
        @Override
        public TaskFieldPlan createFromParcel(Parcel source) {
            return new TaskFieldPlan(source);
        }

        @Override
        public TaskFieldPlan[] newArray(int size) {
            return new TaskFieldPlan[size];
        }
    };

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }


    public int getPlanCount() {
        return PlanCount;
    }

    public void setPlanCount(int planCount) {
        PlanCount = planCount;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }


}
