/*
 * Holds a budget amount, the amount used, a year and a month, and round-trips them through a
 * Parcel. The only constructor takes a Parcel and there are no setters, so values come solely from
 * unparceled data.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseBudget implements Parcelable {
    double Budget;
    double UsedBudget;
    int Year;
    int  Month;

    public PurchaseBudget(Parcel parcel) {
        // Reads two doubles (Budget, UsedBudget) and then two ints (Year, Month), matching the
        // write order in writeToParcel.
        Budget = parcel.readDouble();
        UsedBudget = parcel.readDouble();
        Year=parcel.readInt();
        Month=parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(Budget);
        dest.writeDouble(UsedBudget);
        dest.writeInt(Year);
        dest.writeInt(Month);
    }

    /**
     * Used by Android to rebuild PurchaseBudget objects and typed arrays from a Parcel.
     */
    public static Parcelable.Creator<PurchaseBudget> CREATOR = new Creator<PurchaseBudget>() {
        @Override
        public PurchaseBudget createFromParcel(Parcel source) {
            return new PurchaseBudget(source);
        }

        @Override
        public PurchaseBudget[] newArray(int size) {
            return new PurchaseBudget[size];
        }
    };

    public double getBudget() {
        return Budget;
    }

    public double getUsedBudget() {
        return UsedBudget;
    }

    public int getYear() {
        return Year;
    }

    public int getMonth() {
        return Month;
    }
}
