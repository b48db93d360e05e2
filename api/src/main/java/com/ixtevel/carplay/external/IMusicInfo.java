/*
 * Carries one track's metadata and playback state across a binder boundary as a Parcelable; it
 * arrives in ICPServiceListener.metaDataMusic and is passed on to listeners. writeToParcel and
 * readFromParcel must walk the eleven fields in the same order and with the same types, because a
 * Parcel holds values without field names.
 */
package com.ixtevel.carplay.external;

import android.os.Parcel;
import android.os.Parcelable;

public class IMusicInfo implements Parcelable {
    public String mTitle;
    public String mAlbumTitle;
    public String mArtist;
    public int mShuffleMode;
    public int mRepeatMode;
    public String mAppName;
    public String mAppBundleID;
    public int mElapseTime;
    public int mPlaybackDuration;
    public String mUri;
    public int mPlaySts;

    /**
     * Sets no defaults first; every field comes from the parcel, read by readFromParcel.
     */
    public IMusicInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Strings start empty rather than null and numbers at zero, so readers of a fresh instance
     * never meet null text.
     */
    public IMusicInfo() {
        mTitle = "";
        mAlbumTitle = "";
        mArtist = "";
        mShuffleMode = 0;
        mRepeatMode = 0;
        mAppName = "";
        mAppBundleID = "";
        mElapseTime = 0;
        mPlaybackDuration = 0;
        mUri = "";
        mPlaySts = 0;
    }


    /**
     * Must mirror writeToParcel exactly: if mArtist and mShuffleMode were swapped here, the int
     * read would take bytes from the artist string and every later field would be shifted.
     */
    public void readFromParcel(Parcel in){
        mTitle = in.readString();
        mAlbumTitle = in.readString();
        mArtist = in.readString();
        mShuffleMode = in.readInt();
        mRepeatMode = in.readInt();
        mAppName = in.readString();
        mAppBundleID = in.readString();
        mElapseTime = in.readInt();
        mPlaybackDuration = in.readInt();
        mUri = in.readString();
        mPlaySts = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mAlbumTitle);
        dest.writeString(mArtist);
        dest.writeInt(mShuffleMode);
        dest.writeInt(mRepeatMode);
        dest.writeString(mAppName);
        dest.writeString(mAppBundleID);
        dest.writeInt(mElapseTime);
        dest.writeInt(mPlaybackDuration);
        dest.writeString(mUri);
        dest.writeInt(mPlaySts);
    }


    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances on the
     * receiving side.
     */
    public static final Parcelable.Creator<IMusicInfo> CREATOR
            = new Parcelable.Creator<IMusicInfo>() {
        @Override
        public IMusicInfo createFromParcel(Parcel source) {
            return new IMusicInfo(source);
        }

        @Override
        public IMusicInfo[] newArray(int size) {
            return new IMusicInfo[size];
        }
    };
}
