/*
 * Holds one order line: a Product, an int Quality, a remark, an item ID, an outbound quantity and
 * a list of OutStockItem records. The Product is parcelled with writeParcelable, and the out-stock
 * records are parcelled as a typed list through OutStockItem.CREATOR. equals compares item IDs
 * only, so list lookups treat lines with the same ID as the same line.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PurchaseOrderItem implements Parcelable {
    /**
     * The field shares its name with its type. In Product.class below the name is read as the
     * type, because a class literal needs a type name.
     */
    Product Product;
    int ItemID;
    int Quality;
    String Remark;
    double OutQuantity;
    ArrayList<OutStockItem> OutStockItems;

    public PurchaseOrderItem() {
    }

    /**
     * Copies ItemID, Quality, Remark and the Product reference, so the product object is shared,
     * not duplicated. OutQuantity stays 0 and OutStockItems stays null in the copy.
     */
    public PurchaseOrderItem(PurchaseOrderItem item) {
        ItemID = item.ItemID;
        Quality = item.getQuality();
        Remark = item.getRemark();
        Product = item.getProduct();
    }

    public PurchaseOrderItem(int ItemID, Product product, int quality, String remark, double OutQuantity) {
        this.ItemID = ItemID;
        Product = product;
        Quality = quality;
        Remark = remark;
        this.OutQuantity = OutQuantity;
    }

    public PurchaseOrderItem(Parcel parcel) {
        // Read order is Product, Quality, Remark, ItemID, OutQuantity and then the out-stock list,
        // matching writeToParcel. readParcelable needs the class loader to resolve the class name
        // written before the product's data.
        Product = parcel.readParcelable(Product.class.getClassLoader());
        Quality = parcel.readInt();
        Remark = parcel.readString();
        ItemID = parcel.readInt();
        OutQuantity=parcel.readDouble();
        // A new list is always created here, so an unparceled item never has null OutStockItems.
        OutStockItems=new ArrayList<>();
        parcel.readTypedList(OutStockItems,OutStockItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags received are passed on to the nested Product write.
        dest.writeParcelable(Product, flags);
        dest.writeInt(Quality);
        dest.writeString(Remark);
        dest.writeInt(ItemID);
        dest.writeDouble(OutQuantity);
        dest.writeTypedList(OutStockItems);
    }

    public static final Parcelable.Creator<PurchaseOrderItem> CREATOR = new Creator<PurchaseOrderItem>() {
        @Override
        public PurchaseOrderItem createFromParcel(Parcel source) {
            return new PurchaseOrderItem(source);
        }

        @Override
        public PurchaseOrderItem[] newArray(int size) {
            return new PurchaseOrderItem[size];
        }
    };

    public Product getProduct() {
        return Product;
    }

    public int getQuality() {
        return Quality;
    }

    public String getRemark() {
        return Remark;
    }

    public void setProduct(Product product) {
        Product = product;
    }

    public void setQuality(int quality) {
        Quality = quality;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public int getItemID() {
        return ItemID;
    }

    public void setItemID(int itemID) {
        ItemID = itemID;
    }

    public double getOutQuantity() {
        return OutQuantity;
    }

    public void setOutQuantity(double outQuantity) {
        OutQuantity = outQuantity;
    }

    public ArrayList<OutStockItem> getOutStockItems() {
        return OutStockItems;
    }

    public void setOutStockItems(ArrayList<OutStockItem> outStockItems) {
        OutStockItems = outStockItems;
    }


    /**
     * Equality depends only on ItemID. For example, lines with ItemID 5 and quantities 1 and 3 are
     * equal, so contains, indexOf and remove on lists match either one.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PurchaseOrderItem) {
            if (this.ItemID == ((PurchaseOrderItem) o).ItemID) {
                return true;
            }
        }
        return false;
    }

}
