/*
 * Tests CarPlaySDKManager against an in-process CarPlayService: binding through init, release, the
 * connection callbacks, event forwarding, getter values before and after binding, and commands
 * passed on to the service. bind calls init, waits until connectServiceSuccess is heard, then
 * clears heard, so each test asserts only on its own events. Both listeners log into the one heard
 * list in call order. The test sets or reads the service's public fields directly to play the
 * phone's part. After each test the event listener is removed and the manager released.
 */
package com.ixtevel.carplay.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixtevel.carplay.imp.CPServiceListenerIMP;
import com.ixtevel.carplay.listener.CPConnectStateListener;
import com.ixtevel.carplay.listener.CPServiceListener;
import com.ixtevel.carplayapp.services.CarPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CarPlaySDKManagerTest {
    /**
     * This must name the component the SDK binds to; offerStandIn maps it to the service's binder.
     */
    private static final ComponentName SERVICE = new ComponentName(
            "com.ixtevel.carplayapp", "com.ixtevel.carplayapp.services.CarPlayService");
    /**
     * A well-formed address, since BluetoothAdapter.getRemoteDevice throws
     * IllegalArgumentException for a malformed one.
     */
    private static final String MAC = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test instance is built. release discards the instance, so a later getInstance
     * can return a different manager from this field.
     */
    private final CarPlaySDKManager manager = CarPlaySDKManager.getInstance();
    private final List<String> heard = new ArrayList<>();
    private final CPConnectStateListener connectListener = new CPConnectStateListener() {
        @Override
        public void connectServiceSuccess() {
            heard.add("bound");
        }

        @Override
        public void connectServiceFail() {
            heard.add("dropped");
        }
    };
    private final CPServiceListener eventListener = new CPServiceListener() {
        @Override
        public void connectCarPlaySuccess() {
            heard.add("phone connected");
        }

        @Override
        public void disConnectionCarPlay() {
            heard.add("phone disconnected");
        }

        @Override
        public void carplayShowState(int status) {
            heard.add("show " + status);
        }
    };
    private CarPlayService service;

    @Before
    public void offerStandIn() {
        service = Robolectric.setupService(CarPlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, service.onBind(new Intent()));
    }

    @After
    public void release() {
        // Runs even in tests that never registered eventListener, so removing an absent listener
        // must be harmless. It also stops the listener from carrying into later tests.
        manager.unRegisterCpListener(eventListener);
        manager.release();
    }

    private void bind() throws InterruptedException {
        manager.init(app, connectListener);
        // Waits up to 5 s in 10 ms steps, idling the main looper each time so the connection
        // callback posted there runs. Exactly "bound" must have been heard, nothing else.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("bound"), heard);
        heard.clear();
    }

    @Test
    public void initBindsAndRegistersTheSdkListenerAndReleaseUnbinds() throws Exception {
        bind();
        assertEquals(1, service.listeners.getRegisteredCallbackCount());
        // The listener on the service is the imp's mServiceListener, so service events enter the
        // SDK through CPServiceListenerIMP.
        assertSame(CPServiceListenerIMP.getInstance().mServiceListener,
                service.listeners.getRegisteredCallbackItem(0));

        // release unbinds the service and drops the manager, so getInstance afterwards builds a
        // new one.
        manager.release();

        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertNotSame(manager, CarPlaySDKManager.getInstance());
    }

    @Test
    public void releaseBeforeTheServiceConnectsStopsTheRetries() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            manager.init(app, connectListener);
            // Only the bind request is waited for. The main looper is not idled, so release comes
            // before the connection callback runs, and the 2500 ms sleep lets any later work throw
            // where the handler collects it.
            for (int i = 0; i < 500 && shadowOf(app).getBoundServiceConnections().isEmpty(); i++) {
                Thread.sleep(10);
            }
            manager.release();
            Thread.sleep(2500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        assertEquals(List.of(), crashes);
    }

    @Test
    public void initWithANullArgumentBindsNothing() throws Exception {
        // A null context or a null listener makes init bind nothing. The 100 ms sleep gives an
        // asynchronous bind time to appear before the check.
        manager.init(null, connectListener);
        manager.init(app, null);
        Thread.sleep(100);

        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void serviceDroppingCallsConnectServiceFail() throws Exception {
        bind();

        // Calls the SDK's own ServiceConnection as if the service had died. connectServiceFail is
        // heard at once, and the SDK's listener no longer counts on the service.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(SERVICE);

        assertEquals(List.of("dropped"), heard);
        assertEquals(0, service.listeners.getRegisteredCallbackCount());
    }

    @Test
    public void serviceEventsReachARegisteredListenerUntilUnregistered() throws Exception {
        bind();
        manager.registerCpListener(eventListener);
        // deliver plays an event as the phone would cause it. BACKGROUND is 1, as the expected
        // "show 1" proves. The FOREGROUND event sent after unregistering is not heard.
        service.deliver(listener -> listener.carplayShowState(Constant.BACKGROUND));
        manager.unRegisterCpListener(eventListener);
        service.deliver(listener -> listener.carplayShowState(Constant.FOREGROUND));

        assertEquals(List.of("show 1"), heard);
    }

    @Test
    public void gettersAnswerDefaultsUnboundAndTheServiceStateBound() throws Exception {
        // Unbound, every getter returns a fixed default rather than failing: NOT_CONNECTED, 0,
        // empty strings, -1 for the alt map, DISABLED and false.
        assertEquals(Constant.NOT_CONNECTED, manager.getCarPlayConnectState());
        assertEquals(0, manager.getCarPlayConnectMode());
        assertEquals("", manager.getMacAddress());
        assertEquals(0, manager.getCarplayShowState());
        assertEquals(-1, manager.getCarplayShowAltMap());
        assertEquals(Constant.DISABLED, manager.getEnhancedSiriMode());
        assertEquals("", manager.getEnhancedSiriLanguage());
        assertFalse(manager.getIsPhoneNavi());

        bind();
        // These fields are set after binding, yet every getter then returns the new value. Each
        // getter therefore asks the service on each call instead of keeping what it read before.
        service.connectState = Constant.CONNECTING;
        service.connectMode = Constant.USB;
        service.macAddress = MAC;
        service.showState = Constant.BACKGROUND;
        service.showAltMap = 1;
        service.siriMode = Constant.VOICE_ACTIVITY;
        service.siriLanguage = "en-US";
        service.phoneNavi = true;

        assertEquals(Constant.CONNECTING, manager.getCarPlayConnectState());
        assertEquals(Constant.USB, manager.getCarPlayConnectMode());
        assertEquals(MAC, manager.getMacAddress());
        assertEquals(Constant.BACKGROUND, manager.getCarplayShowState());
        assertEquals(1, manager.getCarplayShowAltMap());
        assertEquals(Constant.VOICE_ACTIVITY, manager.getEnhancedSiriMode());
        assertEquals("en-US", manager.getEnhancedSiriLanguage());
        assertTrue(manager.getIsPhoneNavi());
    }

    @Test
    public void connectingAndDisconnectingAPhoneReachTheService() throws Exception {
        bind();
        manager.registerCpListener(eventListener);

        // The service takes the device's address and connection state and sends
        // connectCarPlaySuccess through to eventListener.
        manager.setConnectionCarPlay(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        assertEquals(Constant.CONNECTED, manager.getCarPlayConnectState());
        assertEquals(MAC, manager.getMacAddress());
        // Deleting the stored address leaves the manager reporting an empty one.
        manager.deleteBluetoothMac(MAC);
        assertEquals("", manager.getMacAddress());
        manager.setDisconnectionCarPlay();

        assertEquals(Constant.NOT_CONNECTED, manager.getCarPlayConnectState());
        // Both phone events reach eventListener in order, by way of the service's listener list
        // and the imp.
        assertEquals(List.of("phone connected", "phone disconnected"), heard);
    }

    @Test
    public void siriVideoKeyAndNavigationCommandsReachTheServiceWithTheirArguments() throws Exception {
        bind();
        // assertArrayEquals compares contents, so a copy of chunk reaching the service would pass
        // as well as the same array.
        byte[] chunk = {1, 2, 3};

        manager.setRequestSiri(42L);
        manager.setEnhanceSiriStream(chunk, 7L);
        manager.setBorrowVideo(Constant.MAP);
        manager.setUnborrowVideo(Constant.MUSIC);
        manager.setTakeVideo(Constant.PHONE);
        manager.setUntakeVideo(Constant.MESSAGE);
        manager.setRequestVideoUI(Constant.MAP_DES_LIST);
        // ACTION_DOWN reaches the service as pressed, that is, true.
        manager.setMusicStatus(Constant.SCAN_NEXT_TRACK, Constant.ACTION_DOWN);
        // Takes no argument; the service counts calls, so one call gives 1.
        manager.setFocalPoint();
        // NAVIGATION reaches the service as accessoryNavi being true.
        manager.setAccessoryNaviState(Constant.NAVIGATION);

        assertEquals(42L, service.requestSiri);
        assertArrayEquals(chunk, service.siriStream);
        assertEquals(7L, service.siriCounter);
        assertEquals(Constant.MAP, service.borrowVideo);
        assertEquals(Constant.MUSIC, service.unborrowVideo);
        assertEquals(Constant.PHONE, service.takeVideo);
        assertEquals(Constant.MESSAGE, service.untakeVideo);
        assertEquals(Constant.MAP_DES_LIST, service.requestVideoUI);
        assertEquals(Constant.SCAN_NEXT_TRACK, service.musicKey);
        assertTrue(service.musicPressed);
        assertEquals(1, service.focalPoints);
        assertTrue(service.accessoryNavi);
    }

    @Test
    public void carPlayInstallFollowsTheServicePackage() {
        // Without the package installed the answer is false. A null context also gives false
        // instead of throwing.
        assertFalse(manager.getCarPlayInstall(app));
        assertFalse(manager.getCarPlayInstall(null));

        PackageInfo carPlayApp = new PackageInfo();
        carPlayApp.packageName = "com.ixtevel.carplayapp";
        // Registering a PackageInfo with just the service app's package name is enough to make the
        // check true.
        shadowOf(app.getPackageManager()).installPackage(carPlayApp);

        assertTrue(manager.getCarPlayInstall(app));
    }
}
