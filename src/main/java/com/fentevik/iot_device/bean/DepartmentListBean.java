/*
 * Department list response that can also travel through a Parcel, for example between activities
 * in an Intent. Each of the three nested levels writes its fields in writeToParcel and reads them
 * back in the same order in its Parcel constructor. The platform reaches that constructor through
 * each class's CREATOR. Nested objects are flattened depth first: the outer bean writes data as a
 * Parcelable, and DepartmentData writes its list as a typed list.
 */
package com.fentevik.iot_device.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * (class)DepartmentListBean.java 组织架构数据
 */
public class DepartmentListBean implements Parcelable {

    public int code;
    public String msg;
    public DepartmentData data;

    public static class DepartmentData implements Parcelable {
        public int count;

        public List<DepartmentList> list;

        public static class DepartmentList implements Parcelable {
            public String id;
            public String name;
            public String count;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order id, name, count must match the reads in the constructor. All three are
                // strings, so swapping two writes would silently swap the values on the other
                // side.
                dest.writeString(this.id);
                dest.writeString(this.name);
                dest.writeString(this.count);
            }

            public DepartmentList() {
            }

            protected DepartmentList(Parcel in) {
                this.id = in.readString();
                this.name = in.readString();
                this.count = in.readString();
            }

            /**
             * createTypedArrayList in DepartmentData uses this CREATOR to rebuild each entry of
             * the list.
             */
            public static final Parcelable.Creator<DepartmentList> CREATOR = new Parcelable.Creator<DepartmentList>() {
                @Override
                public DepartmentList createFromParcel(Parcel source) {
                    return new DepartmentList(source);
                }

                @Override
                public DepartmentList[] newArray(int size) {
                    return new DepartmentList[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Here count is an int, while DepartmentList.count is a string, so each side must use
            // the matching int or string read and write.
            dest.writeInt(this.count);
            // writeTypedList writes the size and then each element. A null list is written as a
            // marker, and createTypedArrayList returns null for it.
            dest.writeTypedList(this.list);
        }

        public DepartmentData() {
        }

        protected DepartmentData(Parcel in) {
            this.count = in.readInt();
            this.list = in.createTypedArrayList(DepartmentList.CREATOR);
        }

        public static final Parcelable.Creator<DepartmentData> CREATOR = new Parcelable.Creator<DepartmentData>() {
            @Override
            public DepartmentData createFromParcel(Parcel source) {
                return new DepartmentData(source);
            }

            @Override
            public DepartmentData[] newArray(int size) {
                return new DepartmentData[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.msg);
        // writeParcelable also records the class name, so readParcelable can find DepartmentData's
        // CREATOR through the class loader passed in the constructor.
        dest.writeParcelable(this.data, flags);
    }

    public DepartmentListBean() {
    }

    protected DepartmentListBean(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
        this.data = in.readParcelable(DepartmentData.class.getClassLoader());
    }

    public static final Parcelable.Creator<DepartmentListBean> CREATOR = new Parcelable.Creator<DepartmentListBean>() {
        @Override
        public DepartmentListBean createFromParcel(Parcel source) {
            return new DepartmentListBean(source);
        }

        @Override
        public DepartmentListBean[] newArray(int size) {
            return new DepartmentListBean[size];
        }
    };
}
