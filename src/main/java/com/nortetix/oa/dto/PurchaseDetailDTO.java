/*
 * Bundles a purchase order's items, checking steps, services and sub-order ids, each behind a
 * getter and setter pair.
 */
package com.nortetix.oa.dto;

import com.nortetix.oa.model.PurchaseCheckingStep;
import com.nortetix.oa.model.PurchaseItemService;
import com.nortetix.oa.model.PurchaseOrderItem;

import java.util.ArrayList;

public class PurchaseDetailDTO {
    ArrayList<PurchaseOrderItem> Items;
    ArrayList<PurchaseCheckingStep> Steps;
    ArrayList<PurchaseItemService> Services;
    int [] ArrSubOrderID;

    /**
     * Getters hand back the stored list or array itself, so changes a caller makes to it also show
     * up in this object.
     */
    public ArrayList<PurchaseOrderItem> getItems() {
        return Items;
    }

    public void setItems(ArrayList<PurchaseOrderItem> items) {
        Items = items;
    }

    public ArrayList<PurchaseCheckingStep> getSteps() {
        return Steps;
    }

    public void setSteps(ArrayList<PurchaseCheckingStep> steps) {
        Steps = steps;
    }

    public ArrayList<PurchaseItemService> getServices() {
        return Services;
    }

    public void setServices(ArrayList<PurchaseItemService> services) {
        Services = services;
    }

    public int[] getArrSubOrderID() {
        return ArrSubOrderID;
    }

    /**
     * Setters replace the reference outright; passing null leaves the matching getter returning
     * null.
     */
    public void setArrSubOrderID(int[] arrSubOrderID) {
        ArrSubOrderID = arrSubOrderID;
    }
}
