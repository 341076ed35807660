package com.nortetix.oa.dto;

import com.nortetix.oa.model.SignItemDetail;

import java.util.ArrayList;

/**
 * Response wrapper for one user's daily sign-in records. getItems is null when absent.
 */
public class SignItemDetailDTO {
    boolean success;
    ArrayList<SignItemDetail> Items;

    public ArrayList<SignItemDetail> getItems() {
        return Items;
    }
}
