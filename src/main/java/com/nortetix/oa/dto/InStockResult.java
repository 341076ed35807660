/*
 * Adds a sub-order id to OpResult's success flag and message, passing the first two to the parent
 * constructor and keeping the id here.
 */
package com.nortetix.oa.dto;

public class InStockResult extends OpResult {

    public int subOrderId;

    public InStockResult() {
    }

    public InStockResult(boolean success, String msg, int subOrderId) {
        super(success, msg);
        this.subOrderId = subOrderId;
    }


    public int getSubOrderId() {
        return subOrderId;
    }

    public void setSubOrderId(int subOrderId) {
        this.subOrderId = subOrderId;
    }
}
