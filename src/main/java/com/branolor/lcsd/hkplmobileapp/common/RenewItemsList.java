/*
 * Parcelable holder for a list of CheckoutItem objects, so it can be passed between Android
 * components. CREATOR rebuilds an instance from a Parcel through the Parcel constructor.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RenewItemsList implements Parcelable{
    private List<CheckoutItem> checkouts;

    public RenewItemsList(Parcel in) {
    }

    public static final Creator<RenewItemsList> CREATOR = new Creator<RenewItemsList>() {
        @Override
        public RenewItemsList createFromParcel(Parcel in) {
            return new RenewItemsList(in);
        }

        @Override
        public RenewItemsList[] newArray(int size) {
            return new RenewItemsList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor must read back whatever this writes, in the same order, because
     * Parcel data carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
