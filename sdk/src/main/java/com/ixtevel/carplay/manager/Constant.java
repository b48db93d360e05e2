/*
 * Shared codes that callers pass to CarPlaySDKManager and get back from it, and that
 * LifecycleManager sends for activity states and listens for as broadcast actions.
 */
package com.ixtevel.carplay.manager;

import android.media.AudioAttributes;

public class Constant {
    //CarPlay连接状态 getCarPlayConnectState
    public static final int NOT_CONNECTED = 0;             //未连接
    public static final int CONNECTING = 1;                //连接中
    public static final int CONNECTED = 2;                 //连接成功

    //getCarPlayConnectMode 返回WIFI，USB
    public static final int WIFI = 0;                      // CarPlay 无线连接模式
    public static final int USB = 1;                       // CarPlay USB连接模式

    //返回FOREGROUND，BACKGROUND
    public static final int FOREGROUND = 0;                //APP在前台
    public static final int BACKGROUND = 1;                //APP在后台

    //与music处理接口 setMusicStatus  PLAY_PAUSE SCAN_NEXT_TRACK SCAN_PREV_TRACK RANDOM_PLAY REPEAT
    public static final int PLAY_PAUSE = 2;                //播放暂停
    public static final int SCAN_NEXT_TRACK = 3;           //下一首
    public static final int SCAN_PREV_TRACK = 4;           //上一首
    public static final int RANDOM_PLAY = 5;               //随机播放
    public static final int REPEAT = 6;                    //单曲循环

    //与music处理接口 按键状态
    public static final boolean ACTION_DOWN = true;                //按下
    public static final boolean ACTION_UP = false;                 //松开

    //文本播报接入
    public static final String NO_ACTION = "";               //无动作
    public static final String TEL_PHONE = "tel:";           //拨打电话
    public static final String MAP = "maps:";                //导航
    public static final String MESSAGE = "messages:";        //短信
    public static final String PHONE = "mobilephone:";       //电话
    public static final String MUSIC = "music:";             //音乐
    public static final String NOW_MUSIC_PLAY = "nowplaying:";//打开当前播放的音乐
    public static final String MAP_DES_LIST = "maps:/car/destinations";//请求导航列表

    //语音识别相关
    public static final int DISABLED = -1;
    public static final int VOICE_KEYWORD = 1;             //休眠
    public static final int VOICE_ACTIVITY = 2;            //唤醒

    public static final int VOICE_MODE_ERROR = 1001;        //模式配置错误

    //音频通路类型  	AUDIO_USAGE_MEDIA
    public static final int AUDIO_USAGE_MEDIA = AudioAttributes.USAGE_MEDIA;

    //导航配置状态，True为请求配置，False为取消配置。
    public static final boolean NAVIGATION = true;
    public static final boolean NOT_NAVIGATION = false;

    //生命周期同步
    public static final int ON_CREATE = 1;
    public static final int ON_START = 2;
    public static final int ON_RESUME = 3;
    public static final int ON_PAUSE = 4;
    public static final int ON_STOP = 5;
    public static final int ON_DESTROY = 6;
    //广播接口
    public static final String stopUI = "stopCarPlayUi";
    public static final String finishUI = "finishCarPlayUi";
}
