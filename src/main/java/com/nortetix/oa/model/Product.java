/*
 * Seven values are written and read in one fixed order: ProductID, Name, Spec, Unit, Price,
 * ImageUrl, ForPost. ProductID is the only field with a setter. Price goes through writeFloat and
 * readFloat, so it keeps float precision on both sides of the parcel.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable product; ImageUrl is a server path relative to Constant.BASE_URL.
 */
public class Product implements Parcelable {
    int ProductID;
    String Name;
    String Spec;
    String Unit;
    /**
     * A float holds about seven significant digits: 16777217 cannot be stored and becomes
     * 16777216.
     */
    float Price;
    String ImageUrl;
    String ForPost;

    public Product() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Product(Parcel in) {
        // Same order as writeToParcel; a float read where a string was written would corrupt every
        // later field.
        ProductID = in.readInt();
        Name = in.readString();
        Spec = in.readString();
        Unit = in.readString();
        Price = in.readFloat();
        ImageUrl = in.readString();
        ForPost = in.readString();
    }

    /**
     * Parcel looks up this public static field by the name CREATOR to rebuild products, including
     * those nested in other parcelables.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ProductID);
        dest.writeString(Name);
        dest.writeString(Spec);
        dest.writeString(Unit);
        dest.writeFloat(Price);
        dest.writeString(ImageUrl);
        dest.writeString(ForPost);
    }

    public int getProductID() {
        return ProductID;
    }

    public void setProductID(int productID) {
        ProductID = productID;
    }

    public String getName() {
        return Name;
    }

    public String getSpec() {
        return Spec;
    }

    public String getUnit() {
        return Unit;
    }

    public float getPrice() {
        return Price;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getForPost() {
        return ForPost;
    }
}
