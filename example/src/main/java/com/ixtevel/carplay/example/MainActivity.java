/*
 * Shows how an app uses the SDK. onCreate passes this activity, its layout and its container id to
 * setLauncherParam, then calls init to bind the service, then registers a listener that logs phone
 * and music events. onDestroy removes that listener before super.onDestroy.
 */
package com.ixtevel.carplay.example;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtevel.carplay.external.IMusicInfo;
import com.ixtevel.carplay.listener.CPConnectStateListener;
import com.ixtevel.carplay.listener.CPServiceListener;
import com.ixtevel.carplay.manager.CarPlaySDKManager;

/**
 * A launcher screen that shows CarPlay: the SDK sets its layout, adds the video view to the
 * container and passes its lifecycle and touches on to the CarPlay service.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The tag starts with the SDK's APPTAG followed by "Example".
     */
    public static final String TAG = CarPlaySDKManager.APPTAG + "Example";

    /**
     * Kept in a field so that the same instance can be handed to unRegisterCpListener in
     * onDestroy. Only three events are overridden; the others use CPServiceListener's own bodies.
     */
    private final CPServiceListener events = new CPServiceListener() {
        @Override
        public void connectCarPlaySuccess() {
            Log.i(TAG, "phone connected");
        }

        @Override
        public void disConnectionCarPlay() {
            Log.i(TAG, "phone disconnected");
        }

        @Override
        public void metaDataMusic(IMusicInfo iMusicInfo) {
            Log.i(TAG, "now playing: " + iMusicInfo.mTitle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CarPlaySDKManager sdk = CarPlaySDKManager.getInstance();
        // Called before init. MainActivity never sets a content view itself, yet after this call
        // the tests find R.id.container holding one TextureView.
        sdk.setLauncherParam(this, R.layout.activity_main, R.id.container);
        // connectServiceFail also fires when an already bound service drops, not only when binding
        // fails, as the SDK's own tests show.
        sdk.init(this, new CPConnectStateListener() {
            @Override
            public void connectServiceSuccess() {
                Log.i(TAG, "CarPlay service connected");
            }

            @Override
            public void connectServiceFail() {
                Log.i(TAG, "CarPlay service lost");
            }
        });
        sdk.registerCpListener(events);
    }

    @Override
    protected void onDestroy() {
        // Only the listener is removed and release is not called. The bound service stays in use,
        // so a newer MainActivity can carry on after this one is destroyed.
        CarPlaySDKManager.getInstance().unRegisterCpListener(events);
        super.onDestroy();
    }
}
