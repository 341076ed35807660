/*
 * Carries an expense id, a checking status, a remark and an urgent flag. It flattens them into an
 * Android Parcel so they can be passed between components, and CREATOR rebuilds an instance from
 * the same bytes.
 */
package com.nortetix.oa.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckExpenseDTO implements Parcelable {
    public int expenseID;
    public int checkingStatus;
    public String remark;
    public int isUrgent;

    public CheckExpenseDTO() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, status, remark, then
     * the urgent flag.
     */
    public CheckExpenseDTO(Parcel src) {
        expenseID = src.readInt();
        checkingStatus = src.readInt();
        remark = src.readString();
        isUrgent = src.readInt();
    }

    public static final Creator<CheckExpenseDTO> CREATOR = new Creator<CheckExpenseDTO>() {
        @Override
        public CheckExpenseDTO createFromParcel(Parcel source) {
            return new CheckExpenseDTO(source);
        }

        @Override
        public CheckExpenseDTO[] newArray(int size) {
            return new CheckExpenseDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(expenseID);
        dest.writeInt(checkingStatus);
        dest.writeString(remark);
        dest.writeInt(isUrgent);
    }
}
