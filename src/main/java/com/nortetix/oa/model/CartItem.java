package com.nortetix.oa.model;

/**
 * A shopping-cart entry kept on the device by CartUtil: a product, a quantity and a remark.
 */
public class CartItem {
    Product Product;
    int Quantity;
    String Remark;

    /**
     * The quantity and remark are stored as given, with no range or null check.
     */
    public CartItem(Product product, int quantity, String remark) {
        Product = product;
        Quantity = quantity;
        Remark = remark;
    }

    public Product getProduct() {
        return Product;
    }

    public void setProduct(Product product) {
        Product = product;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
