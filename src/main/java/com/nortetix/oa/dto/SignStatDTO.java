package com.nortetix.oa.dto;

import com.nortetix.oa.model.SignStat;

import java.util.ArrayList;

/**
 * Response wrapper for sign-in summaries. getItems is null when absent.
 */
public class SignStatDTO {
    boolean success;
    ArrayList<SignStat> Items;

    public ArrayList<SignStat> getItems() {
        return Items;
    }
}
