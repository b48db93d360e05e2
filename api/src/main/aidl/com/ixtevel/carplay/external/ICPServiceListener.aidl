package com.ixtevel.carplay.external;

import com.ixtevel.carplay.external.IMusicInfo;
import com.ixtevel.carplay.external.IPhoneInfo;

/**
 * Events that the CarPlay service sends to the SDK.
 */
interface ICPServiceListener {
    void connectCarPlayFail();
    void connectCarPlaySuccess();
    void enhancedSiriParameter(int activationMod, String language);
    void disConnectionCarPlay();
    void siriStart();
    void siriEnd();
    void navigationStart();
    void navigationEnd();
    void callPhoneStart();
    void callPhoneEnd();
    void metaDataMusic(in IMusicInfo iMusicInfo);
    void metaDataPhone(in IPhoneInfo iPhoneInfo);
    void turnByTurnNavigationInfo();
    void disBluetooth();
    void carplayShowState(int status);
    void carplayShowAltMap(int status);
}
