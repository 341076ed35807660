/*
 * Holds what is sent when scoring a task: the task, user and manager ids, the score, a latitude
 * and longitude, an address and a remark. It passes them through an Android Parcel.
 */
package com.nortetix.oa.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoreTaskDTO implements Parcelable {
    public int taskId;
    public int userId;
    public int managerId;

    public int score;
    public double lat;
    public double lng;
    public String addr;
    public String remark;

    public ScoreTaskDTO() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. lat and lng are doubles and
     * must use readDouble, or every following value would be misread.
     */
    public ScoreTaskDTO(Parcel src) {
        taskId = src.readInt();
        userId = src.readInt();
        managerId = src.readInt();
        score = src.readInt();
        lat = src.readDouble();
        lng = src.readDouble();
        addr = src.readString();
        remark = src.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        dest.writeInt(userId);
        dest.writeInt(managerId);
        dest.writeInt(score);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(addr);
        dest.writeString(remark);
    }

    public static final Creator<ScoreTaskDTO> CREATOR = new Creator<ScoreTaskDTO>() {
        @Override
        public ScoreTaskDTO createFromParcel(Parcel source) {
            return new ScoreTaskDTO(source);
        }

        @Override
        public ScoreTaskDTO[] newArray(int size) {
            return new ScoreTaskDTO[size];
        }
    };
}
