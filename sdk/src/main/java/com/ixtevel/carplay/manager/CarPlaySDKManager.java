/*
 * Client side of a CarPlay service that lives in another app, reached over an AIDL binder. init
 * saves the application context and a connect-state listener, builds an explicit intent, and
 * starts a background thread that calls bindService until onServiceConnected sets isConnect.
 * onServiceConnected stores the proxy, registers the shared CPServiceListenerIMP listener, links a
 * death recipient and reports success. binderDied clears the proxy and calls init again, so
 * binding starts over. Each forwarding method tests mService first and returns a fixed default
 * while unbound, and a RemoteException is only printed. setLauncherParam attaches the
 * LifecycleManager singleton to an activity, and that observer sends activity states, the drawing
 * surface and touches back through this class.
 */
package com.ixtevel.carplay.manager;

import TORVIRA.out_carplay_jar.com.yfve.carplay.manager.LifecycleManager;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtevel.carplay.external.ICarPlayManagerService;
import com.ixtevel.carplay.imp.CPServiceListenerIMP;
import com.ixtevel.carplay.listener.CPConnectStateListener;
import com.ixtevel.carplay.listener.CPServiceListener;

public class CarPlaySDKManager {

    public static final String APPTAG = "CPApp_";
    public static final String TAG = APPTAG + CarPlaySDKManager.class.getSimpleName();
    /**
     * Logged by each forwarding method when mService is null; setEnhanceSiriStream appends its own
     * name to it.
     */
    public static final String ERROR_SERIVE_NO_BIND = "services not init connected";
    /**
     * Written by the binder callbacks and read by the retry thread in startConnect; volatile so
     * the thread sees the change.
     */
    private volatile boolean isConnect = false;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to an
     * object that is only partly built.
     */
    private static volatile CarPlaySDKManager instance;
    /**
     * Null until onServiceConnected, and again after binderDied or release; every forwarding
     * method checks it before the remote call.
     */
    private ICarPlayManagerService mService;
    /**
     * Always an application context, so the binding does not depend on any one activity's
     * lifetime; the retry thread reads it and release clears it.
     */
    private volatile Context mContext;
    /**
     * Told of success in onServiceConnected and of failure in onServiceDisconnected; binderDied
     * passes it back to init so it survives a rebind.
     */
    private CPConnectStateListener connectStateListener;
    /**
     * PACKAGE_NAME and SERVICE_NAME make the bind intent explicit, and getCarPlayInstall uses
     * PACKAGE_NAME to test whether the service app is installed.
     */
    private static final String PACKAGE_NAME = "com.ixtevel.carplayapp";
    private static final String SERVICE_NAME = "com.ixtevel.carplayapp.services.CarPlayService";
    private static final String ACTION_NAME = "com.ixtevel.action.CARPLAY_SERVICE";

    public static CarPlaySDKManager getInstance() {
        if (instance == null) {
            synchronized (CarPlaySDKManager.class) {
                if (instance == null) {
                    instance = new CarPlaySDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * The death recipient is unlinked first, so a later death of the service can no longer call
     * init and bind again; unbinding happens only if init had stored a context.
     */
    public void release() {
        Log.i(TAG, "release");
        if (mService != null) {
            mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mService = null;
        }
        if (mContext != null) {
            mContext.unbindService(connection);
        }
        // The next getInstance builds a fresh manager; callers still holding this object find
        // mService null and get the unbound defaults.
        instance = null;
        // Besides dropping the context, this ends any retry thread at its next null check.
        mContext = null;
        connectStateListener = null;
    }
    /**
     * One connection object is shared by every bindService call in the retry loop and by
     * unbindService in release.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Set first so the retry thread stops once its current 2 s sleep ends.
            isConnect = true;
            Log.i(TAG, "onServiceConnected: ");
            mService = ICarPlayManagerService.Stub.asInterface(service);
            try {
                // The listener is registered before linkToDeath; success is reported only when
                // both have been done.
                mService.registerCpListener(CPServiceListenerIMP.getInstance().mServiceListener);
                mService.asBinder().linkToDeath(mDeathRecipient, 0);
                connectStateListener.connectServiceSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Runs when the service process goes away while the binding stays in place; Android calls
        // onServiceConnected again if the service comes back. Any exception from the remote call
        // is caught here, not only RemoteException, and the listener is then told of the failure.
        public void onServiceDisconnected(ComponentName className) {
            isConnect = false;
            try {
                mService.unregisterCpListener(CPServiceListenerIMP.getInstance().mServiceListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            connectStateListener.connectServiceFail();

        }
    };
    /**
     * Runs on a binder thread when the service process dies. It clears the proxy and reruns init
     * with the saved application context and listener, which starts a new retry thread; if release
     * has already cleared mContext, init rejects the null and nothing binds again.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            isConnect = false;
            Log.i(TAG, "binderDied: ");
            mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mService = null;
            init(mContext,connectStateListener);
        }
    };

    /**
     * Both arguments are required; with either null the call only logs and nothing binds. Each
     * call starts its own retry thread.
     */
    public void init(Context context, CPConnectStateListener connectStateListener) {
        Log.i(TAG, "init bind CarPlayService");
        if (context == null || connectStateListener == null) {
            Log.e(TAG, "param error,please check");
            return;
        }
        // getApplicationContext keeps the binding from holding an activity that may be destroyed.
        mContext = context.getApplicationContext();
        this.connectStateListener = connectStateListener;
        Intent intent = new Intent();
        // The intent names both the component and the action; the component alone decides which
        // service the bind reaches.
        intent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_NAME));
        intent.setAction(ACTION_NAME);
        startConnect(intent);
    }

    /**
     * Spawns a thread that repeats bindService every 2 s until isConnect turns true, or until
     * release clears the context. Each attempt reuses the same connection object. Interruption
     * aborts the thread with a RuntimeException.
     */
    private void startConnect(Intent serviceIntent){
        // 每2秒重试绑定，直到服务连接成功
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Timing example: the bind runs at 0 s, the thread sleeps, and if isConnect is
                // true at 2 s the loop ends; otherwise it binds again at 2 s, 4 s and so on.
                while(true){
                    // Copied into a local once per pass, so a release between the null check and
                    // bindService cannot leave a null to call on.
                    Context context = mContext;
                    if (context == null) {
                        break;
                    }
                    Log.i(TAG, "startConnect");
                    context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    if(!isConnect){
                        continue;
                    }
                    Log.i(TAG, "startConnect break");
                    break;
                }
            }
        }).start();
    }

    /**
     * Stores the client listener in the CPServiceListenerIMP singleton and makes no remote call,
     * so it works with or without a binding.
     */
    public void registerCpListener(CPServiceListener listener) {
        Log.i(TAG, "registerClientCpListener");
        CPServiceListenerIMP.getInstance().setRegisterCpListener(listener);
    }

    public void unRegisterCpListener(CPServiceListener listener) {
        Log.i(TAG, "unregisterCpListener");
        CPServiceListenerIMP.getInstance().setUnRegisterCpListener(listener);
    }

    /**
     * Returns NOT_CONNECTED when unbound or on remote failure.
     */
    public int getCarPlayConnectState() {
        // NOT_CONNECTED is also the answer when the remote call throws, because the variable keeps
        // its starting value.
        int connectState = Constant.NOT_CONNECTED;
        Log.i(TAG, "getCarPlayConnectState");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return connectState;
        }
        try {
            connectState = mService.getCarPlayConnectState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getCarPlayConnectState:" + connectState);
        return connectState;
    }

    /**
     * The unbound default 0 equals Constant.WIFI, so a caller cannot tell "unbound" from a
     * wireless connection by this value alone.
     */
    public int getCarPlayConnectMode() {
        int connectMode = 0;
        Log.i(TAG, "getCarPlayConnectMode");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return connectMode;
        }
        try {
            connectMode = mService.getCarPlayConnectMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return connectMode;
    }

    /**
     * Returns an empty string while unbound or when the remote call throws.
     */
    public String getMacAddress() {
        String macAddress = "";
        Log.i(TAG, "getMacAddress");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return macAddress;
        }
        try {
            macAddress = mService.getMacAddress();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Like the other setters below, this is a silent no-op while unbound; nothing is queued for a
     * later connection.
     */
    public void setRequestSiri(long time) {
        Log.i(TAG, "setRequestSiri");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setRequestSiri(time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setBorrowVideo(String appName) {
        Log.i(TAG, "setBorrowVideo");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setBorrowVideo(appName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setUnborrowVideo(String appName) {
        Log.i(TAG, "setUnborrowVideo");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setUnborrowVideo(appName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setTakeVideo(String appName) {
        Log.i(TAG, "setTakeVideo");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setTakeVideo(appName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setUntakeVideo(String appName) {
        Log.i(TAG, "setUntakeVideo");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setUntakeVideo(appName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only on the unbound and failure paths, not on every call as the other methods do.
     */
    public void setEnhanceSiriStream(byte[] stream, long time) {
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND + "setEnhanceSiriStream");
            return;
        }
        try {
            mService.setEnhanceSiriStream(stream, time);
        } catch (RemoteException e) {
            Log.i(TAG, "setEnhanceSiriStream Exception");
            e.printStackTrace();
        }
    }

    public void setConnectionCarPlay(BluetoothDevice bluetoothDevice) {
        Log.i(TAG, "setConnectionCarPlay");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setConnectionCarPlay(bluetoothDevice);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setDisconnectionCarPlay() {
        Log.i(TAG, "setDisconnectionCarPlay");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setDisconnectionCarPlay();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setRequestVideoUI(String url) {
        Log.i(TAG, "setRequestVideoUI");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setRequestVideoUI(url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setMusicStatus(int status, boolean isPress) {
        Log.i(TAG, "setMusicStatus");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setMusicStatus(status, isPress);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setFocalPoint() {
        Log.i(TAG, "setFocalPoint");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setFocalPoint();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void setAccessoryNaviState(boolean isState) {
        Log.i(TAG, "setAccessoryNaviState");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setAccessoryNaviState(isState);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * LifecycleManager calls this from onSurfaceTextureAvailable with its current Surface; if the
     * service is unbound at that moment, the surface is dropped and this class does not send it
     * again later.
     */
    public void setSurface(Surface surface) {
        Log.i(TAG, "setSurface");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setSurface(surface);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * LifecycleManager.onTouch passes true for DOWN and MOVE and false for UP and CANCEL, with the
     * view's pixel coordinates cut to int, e.g. 120.7 becomes 120.
     */
    public void setonTouch(boolean state, int x, int y) {
        Log.i(TAG, "setonTouch");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setonTouch(state, x, y);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * LifecycleManager sends Constant.ON_CREATE through ON_DESTROY (1 to 6) as its observer
     * receives the activity's events.
     */
    public void setActivityState(int state) {
        Log.i(TAG, "setActivityState");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setActivityState(state);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 while unbound or when the remote call throws.
     */
    public int getCarplayShowState() {
        int carplayShowState = 0;
        Log.i(TAG, "getCarplayShowState");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return carplayShowState;
        }
        try {
            carplayShowState = mService.getCarplayShowState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return carplayShowState;
    }

    /**
     * DISABLED when unbound.
     */
    public int getEnhancedSiriMode() {
        int siriMode = Constant.DISABLED;
        Log.i(TAG, "getEnhancedSiriMode");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return siriMode;
        }
        try {
            siriMode = mService.getEnhancedSiriMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return siriMode;
    }

    /**
     * Empty string while unbound or when the remote call throws.
     */
    public String getEnhancedSiriLanguage() {
        String siriLanguage = "";
        Log.i(TAG, "getEnhancedSiriLanguage");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return siriLanguage;
        }
        try {
            siriLanguage = mService.getEnhancedSiriLanguage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return siriLanguage;
    }
    /**
     * -1 while unbound or when the remote call throws.
     */
    public int getCarplayShowAltMap() {
        int carplayShowAltMap = -1;
        Log.i(TAG, "getCarplayShowAltMap");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return carplayShowAltMap;
        }
        try {
            carplayShowAltMap = mService.getCarplayShowAltMap();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return carplayShowAltMap;
    }

    /**
     * false while unbound or when the remote call throws.
     */
    public boolean getIsPhoneNavi() {
        boolean isPhoneNavi = false;
        Log.i(TAG, "getIsPhoneNavi");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return isPhoneNavi;
        }
        try {
            isPhoneNavi = mService.getIsPhoneNavi();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isPhoneNavi;
    }

    public void deleteBluetoothMac(String macAddress) {
        Log.i(TAG, "deleteBluetoothMac");
        if (mService == null) {
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.deleteBluetoothMac(macAddress);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does not need a binding: it asks PackageManager for the service app's package and turns
     * NameNotFoundException into false; a null context also gives false.
     */
    public boolean getCarPlayInstall(Context context) {
        if (context == null) {
            Log.i(TAG, "getCarPlayInstall context is null");
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * setParam must run before addObserver, because the Lifecycle replays missed events to a new
     * observer right away, and LifecycleManager.onCreate then uses the activity, layout and
     * container stored here.
     */
    public void setLauncherParam(AppCompatActivity context, int layout, int container) {
        LifecycleManager.getInstance().setParam(context,layout, container);
        context.getLifecycle().addObserver(LifecycleManager.getInstance());
    }
}
