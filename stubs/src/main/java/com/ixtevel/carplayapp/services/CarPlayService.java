/*
 * Stand-in for the CarPlay service app (com.ixtevel.carplayapp), which commands a phone and is not
 * rebuilt here. It implements ICarPlayManagerService and nothing more: it keeps what the SDK sends,
 * answers the getters from its fields, and sends listener events the way the phone would cause them.
 */
package com.ixtevel.carplayapp.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.ixtevel.carplay.external.ICPServiceListener;
import com.ixtevel.carplay.external.ICarPlayManagerService;
import com.ixtevel.carplay.manager.Constant;

public class CarPlayService extends Service {
    public static final String TAG = "CarPlayService";

    /** One event for a listener, as the phone would cause it. */
    public interface Event {
        void send(ICPServiceListener listener) throws RemoteException;
    }

    public final RemoteCallbackList<ICPServiceListener> listeners = new RemoteCallbackList<>();

    // The phone's state: the service sets the connection, the run sets the rest.
    public int connectState = Constant.NOT_CONNECTED;
    public int connectMode;
    public String macAddress = "";
    public int showState;
    public int showAltMap;
    public int siriMode;
    public String siriLanguage = "";
    public boolean phoneNavi;

    // The last value that each command brought.
    public String borrowVideo;
    public String unborrowVideo;
    public String takeVideo;
    public String untakeVideo;
    public String requestVideoUI;
    public long requestSiri;
    public byte[] siriStream;
    public long siriCounter;
    public int musicKey;
    public boolean musicPressed;
    public int focalPoints;
    public boolean accessoryNavi;
    public Surface surface;
    public boolean touchPressed;
    public int touchX;
    public int touchY;
    public int activityState;

    /** Sends the event to every registered listener. */
    public void deliver(Event event) {
        for (int i = listeners.beginBroadcast() - 1; i >= 0; i--) {
            try {
                event.send(listeners.getBroadcastItem(i));
            } catch (RemoteException e) {
                Log.w(TAG, "listener gone", e);
            }
        }
        listeners.finishBroadcast();
    }

    private final ICarPlayManagerService.Stub binder = new ICarPlayManagerService.Stub() {
        @Override
        public void registerCpListener(ICPServiceListener listener) {
            listeners.register(listener);
        }

        @Override
        public void unregisterCpListener(ICPServiceListener listener) {
            listeners.unregister(listener);
        }

        @Override
        public int getCarPlayConnectState() {
            return connectState;
        }

        @Override
        public int getCarPlayConnectMode() {
            return connectMode;
        }

        @Override
        public String getMacAddress() {
            return macAddress;
        }

        @Override
        public void setRequestSiri(long time) {
            requestSiri = time;
        }

        @Override
        public void setBorrowVideo(String appName) {
            borrowVideo = appName;
        }

        @Override
        public void setUnborrowVideo(String appName) {
            unborrowVideo = appName;
        }

        @Override
        public void setTakeVideo(String appName) {
            takeVideo = appName;
        }

        @Override
        public void setUntakeVideo(String appName) {
            untakeVideo = appName;
        }

        @Override
        public void setEnhanceSiriStream(byte[] stream, long time) {
            siriStream = stream;
            siriCounter = time;
        }

        @Override
        public void setConnectionCarPlay(BluetoothDevice bluetoothDevice) {
            connectState = Constant.CONNECTED;
            macAddress = bluetoothDevice.getAddress();
            deliver(ICPServiceListener::connectCarPlaySuccess);
        }

        @Override
        public void setDisconnectionCarPlay() {
            connectState = Constant.NOT_CONNECTED;
            deliver(ICPServiceListener::disConnectionCarPlay);
        }

        @Override
        public void setRequestVideoUI(String url) {
            requestVideoUI = url;
        }

        @Override
        public void setMusicStatus(int status, boolean isPress) {
            musicKey = status;
            musicPressed = isPress;
        }

        @Override
        public void setFocalPoint() {
            focalPoints++;
        }

        @Override
        public void setAccessoryNaviState(boolean isState) {
            accessoryNavi = isState;
        }

        @Override
        public void setSurface(Surface surface) {
            Log.i(TAG, "surface " + surface);
            CarPlayService.this.surface = surface;
        }

        @Override
        public void setonTouch(boolean state, int x, int y) {
            Log.i(TAG, (state ? "pressed " : "released ") + x + "," + y);
            touchPressed = state;
            touchX = x;
            touchY = y;
        }

        @Override
        public void setActivityState(int state) {
            Log.i(TAG, "activity state " + state);
            activityState = state;
        }

        @Override
        public int getCarplayShowState() {
            return showState;
        }

        @Override
        public int getEnhancedSiriMode() {
            return siriMode;
        }

        @Override
        public String getEnhancedSiriLanguage() {
            return siriLanguage;
        }

        @Override
        public int getCarplayShowAltMap() {
            return showAltMap;
        }

        @Override
        public boolean getIsPhoneNavi() {
            return phoneNavi;
        }

        @Override
        public void deleteBluetoothMac(String mac) {
            if (macAddress.equals(mac)) {
                macAddress = "";
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
