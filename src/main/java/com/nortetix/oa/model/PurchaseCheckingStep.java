/*
 * Holds one checking step: user name, status text, check date, step name, remark, log and a
 * numeric status. It passes them through a Parcel. Apart from the constructors, the class exposes
 * only getters, so a step's contents are fixed once it is built or unparceled.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseCheckingStep implements Parcelable {
    String UserName;
    String Status;
    String CheckDate;
    String StepName;
    String Remark;
    String Log;
    int StatusNumber;

    public PurchaseCheckingStep() {
    }

    /**
     * Arguments map one-to-one onto the fields in declaration order, with the numeric status last.
     */
    public PurchaseCheckingStep(String userName, String status, String checkDate, String stepName, String remark, String log, int statusNumber) {
        UserName = userName;
        Status = status;
        CheckDate = checkDate;
        StepName = stepName;
        Remark = remark;
        Log = log;
        StatusNumber = statusNumber;
    }

    public PurchaseCheckingStep(Parcel parcel) {
        // Six strings are read first and StatusNumber last. writeToParcel uses this same order, so
        // both must change together.
        UserName=parcel.readString();
        Status=parcel.readString();
        CheckDate=parcel.readString();
        StepName=parcel.readString();
        Remark=parcel.readString();
        Log=parcel.readString();
        StatusNumber=parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written before the int, so any new field must be inserted at the same point
        // in the Parcel constructor.
        dest.writeString(UserName);
        dest.writeString(Status);
        dest.writeString(CheckDate);
        dest.writeString(StepName);
        dest.writeString(Remark);
        dest.writeString(Log);
        dest.writeInt(StatusNumber);
    }

    public String getUserName() {
        return UserName;
    }

    public String getStatus() {
        return Status;
    }

    public String getCheckDate() {
        return CheckDate;
    }

    public String getStepName() {
        return StepName;
    }

    public String getRemark() {
        return Remark;
    }

    public String getLog() {
        return Log;
    }

    public int getStatusNumber() {
        return StatusNumber;
    }

    /**
     * The Creator that Android uses to unparcel steps or allocate PurchaseCheckingStep arrays.
     */
    public static final Parcelable.Creator<PurchaseCheckingStep> CREATOR=new Creator<PurchaseCheckingStep>() {
        @Override
        public PurchaseCheckingStep createFromParcel(Parcel source) {
            return new PurchaseCheckingStep(source);
        }

        @Override
        public PurchaseCheckingStep[] newArray(int size) {
            return new PurchaseCheckingStep[size];
        }
    };
}
