/*
 * Employee list response grouped by department, parcelable at every level so the whole tree can be
 * passed in an Intent or saved state. EmployeeListBean holds EmployeeList, which holds
 * EmployeeData groups, each with a department name and its StaffListBean entries. Every class
 * writes its fields in writeToParcel and reads them back in the same order in a protected Parcel
 * constructor, reached through its CREATOR. Nested levels are written with writeParcelable or
 * writeTypedList and rebuilt with readParcelable or createTypedArrayList.
 */
package com.fentevik.iot_device.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * (class)EmployeeListBean.java 职员列表bean
 */
public class EmployeeListBean implements Parcelable {

    public int code;
    public String msg;
    public EmployeeList data;

    public static class EmployeeList implements Parcelable {
        /**
         * count comes from the server and is not computed from list anywhere here, so the two
         * values are not tied to each other.
         */
        public int count;

        public List<EmployeeData> list;

        public static class EmployeeData implements Parcelable {
            public String departmentName;

            public List<StaffListBean> staffList;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.departmentName);
                // writeTypedList stores the list size and then each staff entry. The constructor
                // rebuilds them with createTypedArrayList and StaffListBean.CREATOR, and a null
                // list comes back as null.
                dest.writeTypedList(this.staffList);
            }

            public EmployeeData() {
            }

            protected EmployeeData(Parcel in) {
                this.departmentName = in.readString();
                this.staffList = in.createTypedArrayList(StaffListBean.CREATOR);
            }

            public static final Creator<EmployeeData> CREATOR = new Creator<EmployeeData>() {
                @Override
                public EmployeeData createFromParcel(Parcel source) {
                    return new EmployeeData(source);
                }

                @Override
                public EmployeeData[] newArray(int size) {
                    return new EmployeeData[size];
                }
            };

            /**
             * One staff member. Every field is a string except isSelect, including id and
             * departmentID, so numeric ids arrive and travel as text.
             */
            public static class StaffListBean implements Parcelable {
                public String id;
                public String name;
                public String job;
                public String mobile;
                public String email;
                public String departmentName;
                public String departmentID;
                public String status;
                public String statusTip;
                public String color;
                public String tag;
                public String description;
                public String subTip;
                /**
                 * isSelect keeps a selection mark on the data object itself and is parcelled with
                 * the rest, so a selection is carried along when the object is passed to another
                 * screen.
                 */
                public boolean isSelect;

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // Thirteen strings are written in a fixed order, followed by one byte. The
                    // constructor must read them in exactly this order; because all the values
                    // share a type, a mismatch shifts values into the wrong fields without any
                    // error.
                    dest.writeString(this.id);
                    dest.writeString(this.name);
                    dest.writeString(this.job);
                    dest.writeString(this.mobile);
                    dest.writeString(this.email);
                    dest.writeString(this.departmentName);
                    dest.writeString(this.departmentID);
                    dest.writeString(this.status);
                    dest.writeString(this.statusTip);
                    dest.writeString(this.color);
                    dest.writeString(this.tag);
                    dest.writeString(this.description);
                    dest.writeString(this.subTip);
                    // The boolean is encoded as a byte, 1 for true and 0 for false. The reader
                    // treats any nonzero byte as true.
                    dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
                }

                public StaffListBean() {
                }

                protected StaffListBean(Parcel in) {
                    this.id = in.readString();
                    this.name = in.readString();
                    this.job = in.readString();
                    this.mobile = in.readString();
                    this.email = in.readString();
                    this.departmentName = in.readString();
                    this.departmentID = in.readString();
                    this.status = in.readString();
                    this.statusTip = in.readString();
                    this.color = in.readString();
                    this.tag = in.readString();
                    this.description = in.readString();
                    this.subTip = in.readString();
                    this.isSelect = in.readByte() != 0;
                }

                public static final Creator<StaffListBean> CREATOR = new Creator<StaffListBean>() {
                    @Override
                    public StaffListBean createFromParcel(Parcel source) {
                        return new StaffListBean(source);
                    }

                    @Override
                    public StaffListBean[] newArray(int size) {
                        return new StaffListBean[size];
                    }
                };
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The int count is written before the list, and the constructor reads them in the same
            // order.
            dest.writeInt(this.count);
            dest.writeTypedList(this.list);
        }

        public EmployeeList() {
        }

        protected EmployeeList(Parcel in) {
            this.count = in.readInt();
            this.list = in.createTypedArrayList(EmployeeData.CREATOR);
        }

        public static final Parcelable.Creator<EmployeeList> CREATOR = new Parcelable.Creator<EmployeeList>() {
            @Override
            public EmployeeList createFromParcel(Parcel source) {
                return new EmployeeList(source);
            }

            @Override
            public EmployeeList[] newArray(int size) {
                return new EmployeeList[size];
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
        // writeParcelable stores the class name before the data, so readParcelable can locate
        // EmployeeList's CREATOR. A null data is written as a null marker and read back as null.
        dest.writeParcelable(this.data, flags);
    }

    public EmployeeListBean() {
    }

    protected EmployeeListBean(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
        // EmployeeList's class loader is passed so that the application class can be resolved when
        // the object is rebuilt.
        this.data = in.readParcelable(EmployeeList.class.getClassLoader());
    }

    /**
     * CREATOR must be public, static, final and named exactly this, because the platform looks it
     * up by reflection when unparcelling.
     */
    public static final Parcelable.Creator<EmployeeListBean> CREATOR = new Parcelable.Creator<EmployeeListBean>() {
        @Override
        public EmployeeListBean createFromParcel(Parcel source) {
            return new EmployeeListBean(source);
        }

        @Override
        public EmployeeListBean[] newArray(int size) {
            return new EmployeeListBean[size];
        }
    };
}
