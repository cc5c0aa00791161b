/*
 * Contact entry holding a name, phone, pinyin and sort letter that can be passed through a Parcel;
 * the four strings are written and read back in the same order.
 */
package com.fentevik.iot_device.view.localContacts;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactSortModel implements Parcelable {

    public String name;
    public String phone;
    /**
     * The public constructor does not set this, so it stays null until setSortLetter is called,
     * and ContactSortComparator needs it to be non-null.
     */
    public String sortLetter;//显示数据拼音的首字母
    public String pinyin;

    /**
     * sortLetter is left null here.
     */
    public ContactSortModel(String name, String phone, String pinyin){
        this.name=name;
        this.phone=phone;
        this.pinyin=pinyin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is name, phone, sortLetter, pinyin. It must match the read order in the
        // Parcel constructor, or the fields arrive swapped.
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeString(sortLetter);
        parcel.writeString(pinyin);
    }
    /**
     * Parcelable needs a public static CREATOR to rebuild instances from a Parcel; this one
     * delegates to the protected constructor.
     */
    public static final Creator<ContactSortModel> CREATOR = new Creator<ContactSortModel>() {
        @Override
        public ContactSortModel createFromParcel(Parcel in) {
            return new ContactSortModel(in);
        }

        @Override
        public ContactSortModel[] newArray(int size) {
            return new ContactSortModel[size];
        }
    };
    protected ContactSortModel(Parcel in) {
        name = in.readString();
        phone = in.readString();
        sortLetter = in.readString();
        pinyin = in.readString();
    }

}
