package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of one check of a plan: who checked it, the result, the remark and when.
 */
public class TaskPlanCheckStatus implements Parcelable {
    int UserID;
    String User;
    /**
     * CheckStatus is carried as a raw int and is never interpreted in this class.
     */
    int CheckStatus;
    String Remark;
    String CheckTime;

    /**
     * There are no getters, so this object's fields are read only within its package.
     */
    public TaskPlanCheckStatus() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public TaskPlanCheckStatus(Parcel in) {
        UserID = in.readInt();
        User = in.readString();
        CheckStatus = in.readInt();
        Remark = in.readString();
        CheckTime = in.readString();
    }

    public static final Parcelable.Creator<TaskPlanCheckStatus> CREATOR = new Parcelable.Creator<TaskPlanCheckStatus>() {
        @Override
        public TaskPlanCheckStatus createFromParcel(Parcel source) {
            return new TaskPlanCheckStatus(source);
        }

        @Override
        public TaskPlanCheckStatus[] newArray(int size) {
            return new TaskPlanCheckStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is int, string, int, string, string. It must match the Parcel constructor
        // exactly.
        dest.writeInt(UserID);
        dest.writeString(User);
        dest.writeInt(CheckStatus);
        dest.writeString(Remark);
        dest.writeString(CheckTime);
    }
}
