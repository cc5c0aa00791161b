/*
 * Wraps a device's alarm settings as data.list. Each SettingList has eight string fields that
 * writeToParcel writes and the Parcel constructor reads back in one fixed order. Android uses
 * CREATOR to rebuild single entries and arrays of them.
 */
package com.fentevik.iot_device.bean.flowmeter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Alarm settings of a device: per reading the allowed range and the hours it applies in.
 */
public class DeviceAlarmSettingBean {

    public SettingData data;

    public static class SettingData {
        public List<SettingList> list;

        /**
         * Parcelable so a setting can be handed to the edit screen in a Bundle.
         */
        public static class SettingList implements Parcelable {
            public String id;
            public String p_id;
            public String name;
            public String desc;
            public String min_val;
            public String max_val;
            public String start_time;
            public String end_time;

            @Override
            public int describeContents() {
                // Returns 0 because an entry holds only strings and no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The read order in the Parcel constructor must match this write order.
                dest.writeString(this.id);
                dest.writeString(this.p_id);
                dest.writeString(this.name);
                dest.writeString(this.desc);
                dest.writeString(this.min_val);
                dest.writeString(this.max_val);
                dest.writeString(this.start_time);
                dest.writeString(this.end_time);
            }

            /**
             * Declaring the Parcel constructor removes the default one, so this empty constructor
             * is kept for code that creates entries with new SettingList().
             */
            public SettingList() {
            }

            protected SettingList(Parcel in) {
                this.id = in.readString();
                this.p_id = in.readString();
                this.name = in.readString();
                this.desc = in.readString();
                this.min_val = in.readString();
                this.max_val = in.readString();
                this.start_time = in.readString();
                this.end_time = in.readString();
            }

            /**
             * Android looks this field up by the exact name CREATOR when unparcelling, so renaming
             * or removing it makes reading a SettingList back from a Bundle fail.
             */
            public static final Parcelable.Creator<SettingList> CREATOR = new Parcelable.Creator<SettingList>() {
                @Override
                public SettingList createFromParcel(Parcel source) {
                    return new SettingList(source);
                }

                @Override
                public SettingList[] newArray(int size) {
                    return new SettingList[size];
                }
            };
        }
    }
}
