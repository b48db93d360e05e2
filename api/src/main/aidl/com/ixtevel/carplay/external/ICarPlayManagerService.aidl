package com.ixtevel.carplay.external;

import android.bluetooth.BluetoothDevice;
import android.view.Surface;

import com.ixtevel.carplay.external.ICPServiceListener;

/**
 * The CarPlay service's interface, as CarPlaySDKManager calls it.
 */
interface ICarPlayManagerService {
    void registerCpListener(ICPServiceListener listener);
    void unregisterCpListener(ICPServiceListener listener);
    int getCarPlayConnectState();
    int getCarPlayConnectMode();
    String getMacAddress();
    void setRequestSiri(long time);
    void setBorrowVideo(String appName);
    void setUnborrowVideo(String appName);
    void setTakeVideo(String appName);
    void setUntakeVideo(String appName);
    void setEnhanceSiriStream(in byte[] stream, long time);
    void setConnectionCarPlay(in BluetoothDevice bluetoothDevice);
    void setDisconnectionCarPlay();
    void setRequestVideoUI(String url);
    void setMusicStatus(int status, boolean isPress);
    void setFocalPoint();
    void setAccessoryNaviState(boolean isState);
    void setSurface(in Surface surface);
    void setonTouch(boolean state, int x, int y);
    void setActivityState(int state);
    int getCarplayShowState();
    int getEnhancedSiriMode();
    String getEnhancedSiriLanguage();
    int getCarplayShowAltMap();
    boolean getIsPhoneNavi();
    void deleteBluetoothMac(String mac);
}
