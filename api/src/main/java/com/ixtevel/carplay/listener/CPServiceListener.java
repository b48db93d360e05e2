/*
 * Receives remote events forwarded by CPServiceListenerIMP; every method has an empty default
 * body, so an implementation overrides only the events it needs. Calls arrive on binder threads,
 * so work on UI objects must be posted to the main thread.
 */
package com.ixtevel.carplay.listener;

import com.ixtevel.carplay.external.IMusicInfo;
import com.ixtevel.carplay.external.IPhoneInfo;

public interface CPServiceListener {


    default void connectCarPlayFail(){};
    default void connectCarPlaySuccess(){};
    default void enhancedSiriParameter(int activationMod,String language){};
    default void disConnectionCarPlay(){};
    default void siriStart(){};
    default void siriEnd(){};
    default void navigationStart(){};
    default void navigationEnd(){};
    default void callPhoneStart(){};
    default void callPhoneEnd(){};
    default void metaDataMusic(IMusicInfo iMusicInfo){};

    default void metaDataPhone(IPhoneInfo iPhoneInfo){};
    default void turnByTurnNavigationInfo(){};

    default void disBluetooth(){};

    default void carplayShowState(int status){};

    default void carplayShowAltMap(int status){};
}
