/*
 * Pairs a success flag with a list of Tour models, read only through getters.
 */
package com.nortetix.oa.dto;

import com.nortetix.oa.model.Tour;

import java.util.ArrayList;

public class TourDTO {
    boolean success;
    ArrayList<Tour> Tours;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<Tour> getTours() {
        return Tours;
    }
}
