/*
 * Client-side entry point that binds to the remote service in another package, keeps its binder
 * proxy, and wraps each remote call. init stores the application context and a
 * CPConnectStateListener and starts a thread that calls bindService every two seconds until
 * connected; onServiceConnected registers CPServiceListenerIMP's stub for events and links a death
 * recipient, and binderDied drops the proxy and runs init again. Every API method returns a
 * default or does nothing while mService is null, and turns a RemoteException into a printed stack
 * trace. release unlinks, unbinds and clears the singleton so the next getInstance builds a fresh
 * manager.
 */
package com.ixtevel.carplay.manager;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixtevel.carplay.external.ICarPlayManagerService;
import com.ixtevel.carplay.imp.CPServiceListenerIMP;
import com.ixtevel.carplay.listener.CPConnectStateListener;
import com.ixtevel.carplay.listener.CPServiceListener;

public class CarPlaySDKManager {
    public static final String TAG = CarPlaySDKManager.class.getSimpleName();
    /**
     * Logged by each API method called while no service proxy is held.
     */
    public static final String ERROR_SERIVE_NO_BIND = "services not init connected";
    /**
     * Written from the binder callbacks and read by the retry thread; volatile so the thread sees
     * the change.
     */
    private volatile boolean isConnect = false;
    /**
     * Also the retry thread's stop signal: release sets it to null, which ends the loop at its
     * next check.
     */
    private volatile Context mContext;
    /**
     * Null before onServiceConnected and again after binderDied or release; every API method
     * checks it before calling out.
     */
    private ICarPlayManagerService mService;
    /**
     * Kept so binderDied can hand it back to init when rebinding.
     */
    private CPConnectStateListener connectStateListener;
    private static volatile CarPlaySDKManager instance;
    /**
     * The bind intent sets both an explicit component and this action; PACKAGE_NAME is also what
     * getCarPlayInstall looks up.
     */
    private static final String PACKAGE_NAME = "com.ixtevel.carplayapp";
    private static final  String SERVICE_NAME = "com.ixtevel.carplayapp.services.CarPlayService";
    private static final String  ACTION_NAME  = "com.ixtevel.action.CARPLAY_SERVICE";

    /**
     * Double-checked locking on a volatile field.
     */
    public static CarPlaySDKManager getInstance() {
        // The outer check avoids locking once built; the inner check stops two threads that both
        // saw null from each creating a manager.
        if (instance==null){
            synchronized (CarPlaySDKManager.class){
                if (instance==null){
                    instance = new CarPlaySDKManager();
                }
            }
        }
        return instance;
    }

    public  void release(){
        Log.i(TAG, "release");
        if (mService!=null){
            // Unlinking means a later death of the remote process no longer runs binderDied, which
            // would call init and bind again.
            mService.asBinder().unlinkToDeath(mDeathRecipient,0);
            mService = null;
        }

        if (mContext!=null){
            mContext.unbindService(connection);
        }

        // Clearing instance makes getInstance create a new manager; nulling mContext also stops
        // any retry thread still looping.
        instance = null;
        mContext = null;
        connectStateListener = null;

    }


    /**
     * Android delivers these two callbacks on the main thread.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set before anything that can fail, so the retry thread stops rebinding after its
            // sleep even if registration below throws.
            isConnect = true;
            Log.i(TAG, "onServiceConnected: ");
            // asInterface returns the local object when the service lives in this process,
            // otherwise a proxy.
            mService = ICarPlayManagerService.Stub.asInterface(service);
            try {
                //ADD friend client callBack to mService
                mService.registerCpListener(CPServiceListenerIMP.getInstance().mServiceListener);
                //set Death listener to IBind
                mService.asBinder().linkToDeath(mDeathRecipient,0);
                // Reached only when registration and linkToDeath succeeded. After release this
                // throws NullPointerException, because connectStateListener is null.
                connectStateListener.connectServiceSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mService stays set here; only binderDied and release clear it.
            isConnect = false;
            try {
                // Catches Exception rather than only RemoteException, so a failure here, including
                // a null mService, still lets connectServiceFail below run.
                mService.unregisterCpListener(CPServiceListenerIMP.getInstance().mServiceListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            connectStateListener.connectServiceFail();
        }
    };
    //死亡回调
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {

        // Android calls this on a binder thread when the service's process dies.
        public void binderDied() {
            // Must be false before init runs: the new retry thread checks isConnect after its
            // first sleep and would stop after one attempt if it were still true.
            isConnect = false;
            Log.i(TAG, "binderDied: ");
            mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            // API calls return their defaults from here until rebinding; init then gets the stored
            // context and listener, and if release already cleared them it logs the parameter
            // error and returns.
            mService = null;
            //重新重启bindService
            init(mContext,connectStateListener);
        }
    };

    /**
     * Init CarPlayService   connectStateListener for down services is connected
     * */
    public void init(Context context,CPConnectStateListener connectStateListener){
        Log.i(TAG, "init bind CarPlayService");
        // Either argument null means nothing is bound and earlier state is left as it was.
        if (context==null || connectStateListener==null){
            Log.e(TAG, "param error,please check");
            return;
        }

        // The application context outlives any activity passed in, so the binding and retry thread
        // do not keep a screen alive.
        mContext = context.getApplicationContext();
        this.connectStateListener = connectStateListener;


        Intent intent = new Intent();
        // bindService rejects implicit service intents, so the target is named by package and
        // class.
        intent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_NAME));
        intent.setAction(ACTION_NAME);
        // Each call starts its own thread, so calling init again while one is still retrying runs
        // two loops side by side.
        startConnect(intent);

    }


    /**
     * Calls bindService every 2000 ms on a new thread until onServiceConnected sets isConnect, or
     * until release clears the context. With the service absent, the thread retries until then.
     * Example: a service that appears at 5 s is bound by about the third attempt.
     */
    private  void startConnect(Intent intent){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    // Read once into a local so release nulling mContext between the check and
                    // bindService cannot make this call on null.
                    Context context = mContext;
                    if (context == null){
                        break;
                    }
                    Log.i(TAG, "startConnect");
                    context.bindService(intent,connection, Context.BIND_AUTO_CREATE);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread with an exception instead of retrying.
                        throw new RuntimeException(e);
                    }
                    // Checked only after the sleep, so even when the first bind succeeds at once
                    // the thread exits about two seconds later.
                    if (isConnect){
                        Log.i(TAG, "startConnect break");
                        break;
                    }
                }
            }
        }).start();
    }




    /**
     * {@link com.ixtevel.carplay.listener.CPServiceListener}
     */
    public void registerCpListener(CPServiceListener listener){
        // Works before init: the listener waits in CPServiceListenerIMP's list and starts
        // receiving events once the service is bound.
        Log.i(TAG, "registerClientCpListener");
        CPServiceListenerIMP.getInstance().setRegisterCpListener(listener);
    }
    public void unRegisterCpListener(CPServiceListener listener){
        Log.i(TAG, "unregisterCpListener");
        CPServiceListenerIMP.getInstance().setUnRegisterCpListener(listener);
    }





//=======================  API ===================================//
    /**
     * get CarPlay Connect status
     * @return int
     * Constant {NOT_CONNECTED CONNECTING CONNECTED}
     * */
    public int getCarPlayConnectState() {

        Log.i(TAG, "getCarPlayConnectState");
        // NOT_CONNECTED is returned both when unbound and when the remote call fails, so callers
        // cannot tell those cases from a real disconnected state.
        int status = Constant.NOT_CONNECTED;
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return status;
        }
        try {
            status = mService.getCarPlayConnectState();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getCarPlayConnectState:"+status);
        return status;
    }

    public int getCarPlayConnectMode(){
        Log.i(TAG, "getCarPlayConnectMode");
        // 0 when unbound or on failure, which is the same value as Constant.WIFI.
        int mode = 0;
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return mode;
        }
        try {
            mode = mService.getCarPlayConnectMode();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mode;
    }

    public String getMacAddress(){
        Log.i(TAG, "getMacAddress");
        // Empty string when unbound or when the remote call fails.
        String mac = "";
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return mac;
        }
        try {
            mac = mService.getMacAddress();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mac;
    }

    public void setRequestSiri(long activationMethod){
        Log.i(TAG, "setRequestSiri");
        // A call made while unbound is logged and dropped, not queued; the same holds for every
        // setter below.
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setRequestSiri(activationMethod);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setBorrowVideo(String action){
        Log.i(TAG, "setBorrowVideo");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setBorrowVideo(action);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setUnborrowVideo(String action){
        Log.i(TAG, "setUnborrowVideo");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setUnborrowVideo(action);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void setTakeVideo(String action){
        Log.i(TAG, "setTakeVideo");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setTakeVideo(action);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void setUntakeVideo(String action){
        Log.i(TAG, "setUntakeVideo");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setUntakeVideo(action);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setEnhanceSiriStream(byte[] data ,long counter){
        // Unlike the other calls, this one logs only when unbound or on failure, and the unbound
        // message is ERROR_SERIVE_NO_BIND with the method name appended directly.
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND + "setEnhanceSiriStream");
            return;
        }
        try {
            mService.setEnhanceSiriStream(data,counter);
        } catch (RemoteException e) {
            Log.i(TAG, "setEnhanceSiriStream Exception");
            e.printStackTrace();
        }

    }

    public void setConnectionCarPlay(BluetoothDevice device){
        Log.i(TAG, "setConnectionCarPlay");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            // BluetoothDevice is Parcelable, so the device object itself is sent to the service.
            mService.setConnectionCarPlay(device);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setDisconnectionCarPlay(){
        Log.i(TAG, "setDisconnectionCarPlay");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setDisconnectionCarPlay();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setRequestVideoUI(String action){
        Log.i(TAG, "setRequestVideoUI");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setRequestVideoUI(action);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setMusicStatus(int keyCode,boolean state){
        Log.i(TAG, "setMusicStatus");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setMusicStatus(keyCode,state);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void setFocalPoint(){
        Log.i(TAG, "setFocalPoint");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setFocalPoint();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
    public void setAccessoryNaviState(boolean isTrue) {
        Log.i(TAG, "setAccessoryNaviState");
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return;
        }
        try {
            mService.setAccessoryNaviState(isTrue);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * getCarplayShowState get State
     * @return iPhone status {FOREGROUND BACKGROUND}
     * */
    public int getCarplayShowState(){
        Log.i(TAG, "getCarplayShowState");
        // 0 when unbound or on failure, the same value as Constant.FOREGROUND.
        int status = 0;
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return status;
        }
        try {
             status = mService.getCarplayShowState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Constant.DISABLED when unbound.
     */
    public int getEnhancedSiriMode(){
        Log.i(TAG, "getEnhancedSiriMode");
        int mode = Constant.DISABLED;
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return mode;
        }
        try {
            // If this remote call fails, mode keeps DISABLED (-1).
            mode = mService.getEnhancedSiriMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mode;
    }
    public String getEnhancedSiriLanguage(){
        Log.i(TAG, "getEnhancedSiriLanguage");
        // Empty string when unbound or when the remote call fails.
        String languageCode = "";
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return languageCode;
        }
        try {
            languageCode = mService.getEnhancedSiriLanguage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return languageCode;
    }

    /**
     * getCarplayShowAltMap get iPhone show alt map state
     *@return Maps alternate UI state
     *
     * */
    public int getCarplayShowAltMap(){
        Log.i(TAG, "getCarplayShowAltMap");
        // -1 when unbound or on failure, unlike the 0 default of getCarplayShowState.
        int status = -1;
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return status;
        }
        try {
            status = mService.getCarplayShowAltMap();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * getIsPhoneNavi get CarPlay navigation is iPhone Navigation
     * if CarPlay navigation on screen,return true
     * @return {true,false}
     * */
    public boolean getIsPhoneNavi(){
        Log.i(TAG, "getIsPhoneNavi");
        // false when unbound or on failure, the same as a real answer that navigation is not on
        // the phone.
        boolean isIphoneNavi = false;
        if (mService == null){
            Log.i(TAG, ERROR_SERIVE_NO_BIND);
            return isIphoneNavi;
        }
        try {
            isIphoneNavi =  mService.getIsPhoneNavi();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isIphoneNavi;
    }

    /**
     * Needs no init or binding: it asks PackageManager for PACKAGE_NAME and maps
     * NameNotFoundException to false. Android's package visibility filtering can make an installed
     * package look absent unless the app's manifest declares it.
     */
    public boolean getCarPlayInstall(Context context){
        if (context==null){
            Log.i(TAG, "getCarPlayInstall context is null");
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed
        }
        return false;
    }
}
