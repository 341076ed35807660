package com.nortetix.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable main-menu entry: its name, an absolute icon URL and the intent action it starts.
 */
public class Menu implements Parcelable {
    String Name;
    /**
     * Icon2 is an absolute URL. Unlike the image paths of other models, it needs no
     * Constant.BASE_URL prefix.
     */
    String Icon2;
    /**
     * Because this String field is named Intent, an expression like Intent.ACTION_VIEW inside this
     * class resolves to this field.
     */
    String Intent;

    public Menu() {
    }

    /**
     * Reads Name, Icon2 and Intent in the order writeToParcel writes them.
     */
    public Menu(Parcel in) {
        Name = in.readString();
        Icon2 = in.readString();
        Intent = in.readString();
    }

    public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel source) {
            return new Menu(source);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: Name, Icon2, Intent.
        dest.writeString(Name);
        dest.writeString(Icon2);
        dest.writeString(Intent);
    }

    public String getName() {
        return Name;
    }

    public String getIcon2() {
        return Icon2;
    }

    public String getIntent() {
        return Intent;
    }
}
