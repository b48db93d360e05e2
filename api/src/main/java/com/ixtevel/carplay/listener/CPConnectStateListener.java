/*
 * Told when CarPlaySDKManager binds to, or loses, the remote service.
 */
package com.ixtevel.carplay.listener;

public interface CPConnectStateListener {
    void connectServiceSuccess();
    void connectServiceFail();
}
