/*
 * Fans events from the remote service out to every in-process CPServiceListener. A single
 * process-wide instance holds the listener list; CarPlaySDKManager registers mServiceListener with
 * the service once bound, and callers add or remove listeners through setRegisterCpListener and
 * setUnRegisterCpListener. Each Stub method is entered on a binder thread and calls the matching
 * listener method on every registered listener in list order, on that same thread.
 */
package com.ixtevel.carplay.imp;

import android.os.RemoteException;

import com.ixtevel.carplay.external.ICPServiceListener;
import com.ixtevel.carplay.external.IMusicInfo;
import com.ixtevel.carplay.external.IPhoneInfo;
import com.ixtevel.carplay.listener.CPServiceListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class CPServiceListenerIMP  {
    /**
     * Copy-on-write, so a screen can register or unregister while a callback loop on a binder
     * thread runs over the list as it was.
     */
    private CopyOnWriteArrayList<CPServiceListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation guarantees this happens once without explicit locking.
     */
    public static class CPServiceListenerIMPHolder{
        private final static  CPServiceListenerIMP INSTANCE =
                new CPServiceListenerIMP();
    }

    public static CPServiceListenerIMP getInstance() {
        return CPServiceListenerIMPHolder.INSTANCE;
    }

    /**
     * A listener already present (by equals) is not added again, so registering twice does not
     * deliver each event twice.
     */
    public void setRegisterCpListener(CPServiceListener callBack){
        if (!listeners.contains(callBack)) {
            listeners.add(callBack);
        }
    }

    /**
     * Removing a listener that is absent changes nothing; a callback loop already running may
     * still call a just-removed listener once, because it iterates the earlier snapshot.
     */
    public void setUnRegisterCpListener(CPServiceListener callBack){

        if (listeners.contains(callBack)) {
            listeners.remove(callBack);
        }
    }



    /**
     * The binder object handed to the service; public so CarPlaySDKManager passes this same
     * instance to both registerCpListener and unregisterCpListener.
     */
    public ICPServiceListener.Stub mServiceListener = new ICPServiceListener.Stub() {


        @Override
        public void connectCarPlayFail() throws RemoteException {
            // A runtime exception from any listener ends the loop, so listeners after it in the
            // list miss this event; the same holds for every method below.
            for (CPServiceListener listener: listeners){
                listener.connectCarPlayFail();
            }
        }

        @Override
        public void connectCarPlaySuccess() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.connectCarPlaySuccess();
            }
        }

        @Override
        public void enhancedSiriParameter(int activationMod, String language) throws RemoteException {
            for (CPServiceListener listener: listeners){
                // activationMod and language are passed through unchanged to each listener.
                listener.enhancedSiriParameter(activationMod, language);
            }
        }

        @Override
        public void disConnectionCarPlay() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.disConnectionCarPlay();
            }
        }

        @Override
        public void siriStart() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.siriStart();
            }
        }

        @Override
        public void siriEnd() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.siriEnd();
            }
        }

        @Override
        public void navigationStart() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.navigationStart();
            }
        }

        @Override
        public void navigationEnd() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.navigationEnd();
            }
        }

        @Override
        public void callPhoneStart() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.callPhoneStart();
            }
        }

        @Override
        public void callPhoneEnd() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.callPhoneEnd();
            }
        }

        @Override
        public void metaDataMusic(IMusicInfo iMusicInfo) throws RemoteException {
            // The same IMusicInfo object goes to every listener, so one listener changing its
            // fields changes what later listeners see.
            for (CPServiceListener listener: listeners){
                listener.metaDataMusic(iMusicInfo);
            }
        }

        @Override
        public void metaDataPhone(IPhoneInfo iPhoneInfo) throws RemoteException {
            // As with music metadata, each listener receives the same IPhoneInfo object.
            for (CPServiceListener listener: listeners){
                listener.metaDataPhone(iPhoneInfo);
            }
        }

        @Override
        public void turnByTurnNavigationInfo() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.turnByTurnNavigationInfo();
            }
        }

        @Override
        public void disBluetooth() throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.disBluetooth();
            }
        }

        @Override
        public void carplayShowState(int status) throws RemoteException {
            // status is forwarded as received; Constant names FOREGROUND and BACKGROUND for the
            // show state.
            for (CPServiceListener listener: listeners){
                listener.carplayShowState(status);
            }
        }

        @Override
        public void carplayShowAltMap(int status) throws RemoteException {
            for (CPServiceListener listener: listeners){
                listener.carplayShowAltMap(status);
            }
        }
    };



}
