/*
 * Stores a week's number with its start and end dates and renders them as one label.
 */
package com.nortetix.oa.dto;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeekDTO {
    public int weekNumber;
    public Date startDate;
    public Date endDate;

    public WeekDTO(int weekNumber, Date startDate, Date endDate) {
        this.weekNumber = weekNumber;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        // Produces number(start~end), with each date as a two-digit month and day; week 12 prints
        // as 12(MM-dd~MM-dd) with the digits filled in.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd");
        return String.format("%s(%s~%s)", weekNumber, df.format(this.startDate), df.format(this.endDate));
    }
}
