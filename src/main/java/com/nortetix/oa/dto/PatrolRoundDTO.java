/*
 * Holds a patrol interval and the latest time as text, in public fields.
 */
package com.nortetix.oa.dto;

public class PatrolRoundDTO {
    public int PatrolInterval;
    public String LatestTime;

}
