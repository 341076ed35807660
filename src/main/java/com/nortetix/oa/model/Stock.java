package com.nortetix.oa.model;

/**
 * A stock entry of one product at the user's field.
 */
public class Stock {
    int StockID;
    Product Product;
    /**
     * Quantity is a double, so fractional stock amounts are kept. There are no setters.
     */
    double Quantity;
    String CreateTime;

    public int getStockID() {
        return StockID;
    }

    public Product getProduct() {
        return Product;
    }

    public double getQuantity() {
        return Quantity;
    }

    public String getCreateTime() {
        return CreateTime;
    }
}
