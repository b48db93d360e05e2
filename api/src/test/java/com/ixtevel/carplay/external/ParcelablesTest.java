/*
 * Checks that IMusicInfo and IPhoneInfo survive a Parcel round trip. Each test puts a distinct
 * value in every public field, writes the object through written, reads it back through the type's
 * CREATOR, and compares field by field. Because the values differ, two fields read back in a
 * different order from the write would swap values and fail the check.
 */
package com.ixtevel.carplay.external;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs these tests on the JVM with a working android.os.Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {
    /**
     * Returns the written parcel rewound to position 0. Without the rewind, createFromParcel would
     * start reading after the data that was just written.
     */
    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void musicInfoComesBackFieldForField() {
        IMusicInfo music = new IMusicInfo();
        music.mTitle = "title";
        music.mAlbumTitle = "album";
        music.mArtist = "artist";
        music.mShuffleMode = 1;
        music.mRepeatMode = 2;
        music.mAppName = "app";
        music.mAppBundleID = "bundle";
        music.mElapseTime = 3;
        music.mPlaybackDuration = 4;
        music.mUri = "uri";
        music.mPlaySts = 5;

        IMusicInfo back = IMusicInfo.CREATOR.createFromParcel(written(music));

        assertEquals("title", back.mTitle);
        assertEquals("album", back.mAlbumTitle);
        assertEquals("artist", back.mArtist);
        assertEquals(1, back.mShuffleMode);
        assertEquals(2, back.mRepeatMode);
        assertEquals("app", back.mAppName);
        assertEquals("bundle", back.mAppBundleID);
        assertEquals(3, back.mElapseTime);
        assertEquals(4, back.mPlaybackDuration);
        assertEquals("uri", back.mUri);
        assertEquals(5, back.mPlaySts);
    }

    @Test
    public void phoneInfoComesBackFieldForFieldWithItsLongStartTime() {
        IPhoneInfo phone = new IPhoneInfo();
        phone.mCallerLabel = "label";
        phone.mCallerName = "name";
        phone.mCallUUID = "uuid";
        phone.mRemoteID = "remote";
        phone.mCallStatus = 1;
        // This value is past the int range, so writing or reading it as an int would lose its
        // upper bits and fail the assert at the end.
        phone.mStartTime = 1_700_000_000_123L;
        phone.mIsConferenced = 2;

        IPhoneInfo back = IPhoneInfo.CREATOR.createFromParcel(written(phone));

        assertEquals("label", back.mCallerLabel);
        assertEquals("name", back.mCallerName);
        assertEquals("uuid", back.mCallUUID);
        assertEquals("remote", back.mRemoteID);
        assertEquals(1, back.mCallStatus);
        assertEquals(1_700_000_000_123L, back.mStartTime);
        assertEquals(2, back.mIsConferenced);
    }
}
