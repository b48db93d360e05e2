/*
 * Carries one call's caller details, status, start time and conference flag across binder as a
 * Parcelable, delivered to listeners through metaDataPhone. writeToParcel and readFromParcel must
 * keep the same field order and types, including mStartTime as a long where the other numbers are
 * ints.
 */
package com.ixtevel.carplay.external;

import android.os.Parcel;
import android.os.Parcelable;

public class IPhoneInfo implements Parcelable {

    public String mCallerLabel;
    public String mCallerName;
    public String mCallUUID;
    public String mRemoteID;
    public int mCallStatus;
    public long mStartTime;
    public int mIsConferenced;
    public static final Creator<IPhoneInfo> CREATOR = new Creator<IPhoneInfo>() {
        @Override
        public IPhoneInfo createFromParcel(Parcel in) {
            return new IPhoneInfo(in);
        }

        @Override
        public IPhoneInfo[] newArray(int size) {
            return new IPhoneInfo[size];
        }
    };

    /**
     * Strings start empty rather than null and numbers at zero.
     */
    public IPhoneInfo() {
        mCallerLabel = "";
        mCallerName = "";
        mCallUUID = "";
        mRemoteID = "";
        mCallStatus = 0;
        mStartTime = 0;
        mIsConferenced = 0;
    }

    /**
     * Protected, so code outside the package and subclasses builds instances from a parcel only
     * through CREATOR.
     */
    protected IPhoneInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCallerLabel);
        dest.writeString(mCallerName);
        dest.writeString(mCallUUID);
        dest.writeString(mRemoteID);
        dest.writeInt(mCallStatus);
        dest.writeLong(mStartTime);
        dest.writeInt(mIsConferenced);
    }

    /**
     * Public so an existing instance can be refilled; it reads in the order writeToParcel writes.
     */
    public void readFromParcel(Parcel in){
        mCallerLabel = in.readString();
        mCallerName = in.readString();
        mCallUUID = in.readString();
        mRemoteID = in.readString();
        mCallStatus = in.readInt();
        mStartTime = in.readLong();
        mIsConferenced = in.readInt();
    }
}
