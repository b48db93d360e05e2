/*
 * Checks that calling release after init has asked to bind, but before any main-looper callback
 * has run, leaves nothing that throws later on another thread. A default uncaught-exception
 * handler collects every throwable raised during the wait. It is put back in finally, so later
 * tests keep the usual handler.
 */
package com.ixtevel.carplay.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixtevel.carplay.listener.CPConnectStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CarPlaySDKManagerTest {
    @Test
    public void releaseBeforeTheServiceConnectsStopsTheRetries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            CarPlaySDKManager.getInstance().init(app, new CPConnectStateListener() {
                @Override
                public void connectServiceSuccess() {
                }

                @Override
                public void connectServiceFail() {
                }
            });
            // Polls up to 500 times at 10 ms, about 5 s, until init's bind request appears. The
            // main looper is never idled here, so callbacks posted to it have not run when release
            // is called.
            for (int i = 0; i < 500 && shadowOf(app).getBoundServiceConnections().isEmpty(); i++) {
                Thread.sleep(10);
            }
            CarPlaySDKManager.getInstance().release();
            // The 2500 ms wait gives work that init started time to run after release, so any
            // crash from it is collected before the assert.
            Thread.sleep(2500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        assertEquals(List.of(), crashes);
    }
}
