/*
 * A file's name and server path travel through a Parcel in the order FileName then FilePath, and
 * the Parcel constructor reads them back in that order. FilePath is public and has no getter,
 * while FileName is private to the package and read through getFileName.
 */
package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable meeting file; FilePath is a server path relative to Constant.BASE_URL.
 */
public class MeetingFile implements Parcelable {
    String FileName;
    /**
     * Public, so callers read it directly.
     */
    public String FilePath;

    public MeetingFile() {
    }

    /**
     * Reads FileName then FilePath, as writeToParcel writes them.
     */
    public MeetingFile(Parcel in) {
        FileName = in.readString();
        FilePath = in.readString();
    }

    public static final Parcelable.Creator<MeetingFile> CREATOR = new Parcelable.Creator<MeetingFile>() {
        @Override
        public MeetingFile createFromParcel(Parcel source) {
            return new MeetingFile(source);
        }

        @Override
        public MeetingFile[] newArray(int size) {
            return new MeetingFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FileName);
        dest.writeString(FilePath);
    }

    public String getFileName() {
        return FileName;
    }
}
