/*
 * Drives MainActivity through Robolectric against an in-process CarPlayService and checks what the
 * SDK does for the activity: the full-screen layout with one TextureView, lifecycle states, the
 * Surface, touches and the finishUI broadcast. Tests first wait in createAndBind until the SDK's
 * asynchronous bind has put a listener on the service. They then read what the service recorded in
 * its public fields. release destroys an activity a test left alive and releases the SDK, so the
 * next test binds afresh.
 */
package com.ixtevel.carplay.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtevel.carplay.manager.CarPlaySDKManager;
import com.ixtevel.carplay.manager.Constant;
import com.ixtevel.carplayapp.services.CarPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CarPlayService service;
    private ActivityController<MainActivity> controller;

    @Before
    public void offerStandIn() {
        // The service's binder is then returned for any bindService to this component. That
        // component must be the one the SDK asks for, or the bind would receive no binder.
        service = Robolectric.setupService(CarPlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.ixtevel.carplayapp", "com.ixtevel.carplayapp.services.CarPlayService"),
                service.onBind(new Intent()));
        controller = Robolectric.buildActivity(MainActivity.class);
    }

    @After
    public void release() {
        // Some tests destroy their activity themselves, so only one still alive is torn down here.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        CarPlaySDKManager.getInstance().release();
    }

    /** Creates the activity, then waits until the SDK has bound the stand-in. */
    private void createAndBind() throws InterruptedException {
        controller.create();
        // Up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper so that the bind
        // callbacks posted there can run. The assert then requires exactly one listener on the
        // service.
        for (int i = 0; i < 500 && service.listeners.getRegisteredCallbackCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, service.listeners.getRegisteredCallbackCount());
    }

    private FrameLayout shownContainer() throws InterruptedException {
        createAndBind();
        // visible attaches the decor view, so the laid-out container can receive the touches sent
        // to it.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().findViewById(R.id.container);
    }

    private void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, because only the action and the
        // coordinates matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void showsTheLayoutFullScreenWithOneTextureView() throws Exception {
        FrameLayout container = shownContainer();

        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof TextureView);
        int flags = controller.get().getWindow().getDecorView().getSystemUiVisibility();
        // Masking out this one flag keeps any other system UI flags from affecting the check.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void eachLifecycleChangeReachesTheService() throws Exception {
        createAndBind();

        // Each state is checked right after its lifecycle step, without idling the looper. The SDK
        // must therefore pass each state to the service during the callback itself.
        controller.start();
        assertEquals(Constant.ON_START, service.activityState);
        controller.resume();
        assertEquals(Constant.ON_RESUME, service.activityState);
        controller.pause();
        assertEquals(Constant.ON_PAUSE, service.activityState);
        controller.stop();
        assertEquals(Constant.ON_STOP, service.activityState);
        controller.destroy();
        assertEquals(Constant.ON_DESTROY, service.activityState);
    }

    @Test
    public void aTextureForTheViewGivesTheServiceASurface() throws Exception {
        TextureView view = (TextureView) shownContainer().getChildAt(0);
        assertNull(service.surface);

        // Robolectric creates no texture on its own, so the test calls the listener the SDK
        // installed on the view directly, with an 800 by 480 size.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 800, 480);

        assertNotNull(service.surface);
    }

    @Test
    public void aNewerActivityKeepsTheSurfaceStateAndReceiverWhenTheOlderOneGoes() throws Exception {
        TextureView older = (TextureView) shownContainer().getChildAt(0);
        older.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 800, 480);
        Surface captured = service.surface;
        // The older activity is only paused when the newer one is set up, as when one screen
        // replaces another. Only afterwards is it stopped and destroyed.
        controller.pause();
        ActivityController<MainActivity> newer = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout container = newer.get().findViewById(R.id.container);
        ((TextureView) container.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(2), 800, 480);
        controller.stop().destroy();

        // The service still holds the Surface from the older texture: neither the newer texture
        // nor the older activity's destroy replaced it.
        assertSame(captured, service.surface);
        // ON_RESUME is the newer activity's last state. The older activity's stop and destroy,
        // which came later, did not overwrite it.
        assertEquals(Constant.ON_RESUME, service.activityState);
        newer.pause().stop().destroy();
        // With both activities destroyed no finishUI receiver is left, so the older activity's
        // receiver was removed as well as the newer one's.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.intentFilter.hasAction(Constant.finishUI)));
    }

    @Test
    public void touchesReachTheServiceAsPressedOrReleased() throws Exception {
        FrameLayout container = shownContainer();

        // Coordinates are truncated to int, not rounded: 10.7 becomes 10 and 20.2 becomes 20.
        touch(container, MotionEvent.ACTION_DOWN, 10.7f, 20.2f);
        assertTrue(service.touchPressed);
        assertEquals(10, service.touchX);
        assertEquals(20, service.touchY);
        // A move keeps the touch pressed and sends the new position.
        touch(container, MotionEvent.ACTION_MOVE, 30f, 40f);
        assertTrue(service.touchPressed);
        assertEquals(30, service.touchX);
        touch(container, MotionEvent.ACTION_UP, 50f, 60f);
        assertFalse(service.touchPressed);
        assertEquals(50, service.touchX);
        touch(container, MotionEvent.ACTION_DOWN, 50f, 60f);
        // A cancel counts as a release, just as an up does, and it carries its own position,
        // 70,80.
        touch(container, MotionEvent.ACTION_CANCEL, 70f, 80f);

        assertFalse(service.touchPressed);
        assertEquals(70, service.touchX);
        assertEquals(80, service.touchY);
    }

    @Test
    public void finishBroadcastFinishesTheActivityUntilDestroyed() throws Exception {
        // setup runs create, start, resume and visible in one call.
        controller.setup();
        // stopUI alone leaves the activity running; only finishUI finishes it.
        app.sendBroadcast(new Intent(Constant.stopUI));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());

        app.sendBroadcast(new Intent(Constant.finishUI));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());

        controller.pause().stop().destroy();
        // destroy unregisters the activity's finishUI receiver, so none remains registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.intentFilter.hasAction(Constant.finishUI)));
    }
}
