/*
 * Named values for the SDK's int, boolean and string parameters and results: connection states and
 * modes, show states, music key codes and press states, URL-style action strings, enhanced voice
 * modes and navigation flags.
 */
package com.ixtevel.carplay.manager;

import android.media.AudioAttributes;

public class Constant {



    //CarPlay Connect State
    public static final int NOT_CONNECTED = 0x0;
    public static final int CONNECTING = 0x1;
    public static final int CONNECTED = 0x2;

    //CarPlay Connect Modes
    public static final int WIFI = 0x0;
    public static final int USB = 0x1;

    public static final int FOREGROUND = 0x0;
    public static final int BACKGROUND = 0x1;

    //MusicInfo KeyCode
    public static final int PLAY_PAUSE = 0x2;
    /**
     * Key codes start at 2; no constant here uses 0 or 1.
     */
    public static final int SCAN_NEXT_TRACK = 0x3;
    public static final int SCAN_PREV_TRACK = 0x4;
    public static final int RANDOM_PLAY = 0x5;
    public static final int REPEAT = 0x6;

    //Music Status
    public static final boolean ACTION_DOWN = true;
    /**
     * ACTION_DOWN is true and ACTION_UP false, matching the boolean state parameter of
     * setMusicStatus.
     */
    public static final boolean ACTION_UP = false;

    /**
     * NO_ACTION is the empty string; the strings below are prefixes ending in a colon, and
     * MAP_DES_LIST extends MAP with a path.
     */
    public static final String NO_ACTION = "";

    public static final String TEL_PHONE = "tel:";

    public static final String MAP = "maps:";

    public static final String MESSAGE = "messages:";

    public static final String PHONE = "mobilephone:";
    public static final String MUSIC = "music:";

    public static final String NOW_MUSIC_PLAY = "nowplaying:";

    public static final String MAP_DES_LIST = "maps:/car/destinations";

    //Enhanced Siri Action Mode
    public static final int DISABLED = -1;
    /**
     * DISABLED (-1) is what getEnhancedSiriMode returns when unbound.
     */
    public static final int VOICE_KEYWORD =  0x1;
    public static final int VOICE_ACTIVITY =  0x2;

    /**
     * 1001 lies outside the mode values above.
     */
    public static final int VOICE_MODE_ERROR = 1001;


    /**
     * Takes the platform's own AudioAttributes.USAGE_MEDIA value instead of repeating its number.
     */
    public static final int AUDIO_USAGE_MEDIA = AudioAttributes.USAGE_MEDIA;

    public static final boolean NAVIGATION = true;
    public static final boolean NOT_NAVIGATION = false;
}
