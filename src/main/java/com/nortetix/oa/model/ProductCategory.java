/*
 * Categories can come from unparcelling or be built in code with the two-argument constructor.
 * Parcelling writes CategoryID then Name and reads them back in that order.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable product category; toString gives the name for the spinner. Id 0 is the app's "all".
 */
public class ProductCategory implements Parcelable {
    int CategoryID;
    String Name;

    /**
     * Leaves CategoryID at 0, the id the app uses for "all", so an unfilled instance reads as the
     * "all" category.
     */
    public ProductCategory() {
    }

    /**
     * Builds a category in code, such as the id-0 entry.
     */
    public ProductCategory(int categoryID, String name) {
        CategoryID = categoryID;
        Name = name;
    }

    /**
     * Reads CategoryID then Name, as writeToParcel writes them.
     */
    public ProductCategory(Parcel in) {
        CategoryID = in.readInt();
        Name = in.readString();
    }

    public static final Parcelable.Creator<ProductCategory> CREATOR = new Parcelable.Creator<ProductCategory>() {
        @Override
        public ProductCategory createFromParcel(Parcel source) {
            return new ProductCategory(source);
        }

        @Override
        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CategoryID);
        dest.writeString(Name);
    }

    public int getCategoryID() {
        return CategoryID;
    }

    @Override
    public String toString() {
        // Returns Name unchanged, so the spinner shows exactly the stored text.
        return Name;
    }
}
