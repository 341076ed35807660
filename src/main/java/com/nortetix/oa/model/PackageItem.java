package com.nortetix.oa.model;

/**
 * One item of a delivered package: the purchase item id, its product and the quantity.
 */
public class PackageItem {
    int ItemID;
    Product Product;
    /**
     * Quantity is a double, so fractional amounts are kept. CartItem's quantity is an int.
     */
    double Quantity;

    public int getItemID() {
        return ItemID;
    }

    public Product getProduct() {
        return Product;
    }

    public double getQuantity() {
        return Quantity;
    }
}
