package TORVIRA.out_carplay_jar.com.yfve.carplay.manager;

import static com.ixtevel.carplay.manager.Constant.ON_CREATE;
import static com.ixtevel.carplay.manager.Constant.ON_DESTROY;
import static com.ixtevel.carplay.manager.Constant.ON_PAUSE;
import static com.ixtevel.carplay.manager.Constant.ON_RESUME;
import static com.ixtevel.carplay.manager.Constant.ON_START;
import static com.ixtevel.carplay.manager.Constant.ON_STOP;
import static com.ixtevel.carplay.manager.Constant.finishUI;
import static com.ixtevel.carplay.manager.Constant.stopUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixtevel.carplay.manager.CarPlaySDKManager;

/**
 * Singleton that mirrors an activity's lifecycle into the CarPlay service and feeds it a render
 * Surface and touch input. One instance serves whichever activity last called setParam, so its
 * view fields always belong to that activity.
 */
public class LifecycleManager implements LifecycleObserver, View.OnTouchListener {
    public static final String APPTAG = "CPApp_";
    public static final String TAG = APPTAG + LifecycleManager.class.getSimpleName();

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile LifecycleManager lifecycleManager;

    private AppCompatActivity context;
    private int layout;
    private int container;
    private TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private boolean isFirstSurface = false;
    private boolean isAddedTextureView;
    private FrameLayout mRootView;
    private CarPlayUiReceiver receiver;

    public static LifecycleManager getInstance() {
        if (lifecycleManager == null) {
            synchronized (LifecycleManager.class) {
                if (lifecycleManager == null) {
                    lifecycleManager = new LifecycleManager();
                }
            }
        }
        return lifecycleManager;
    }

    /**
     * Must be called before the activity reaches ON_CREATE; onCreate uses context, layout and
     * container without null checks.
     */
    public void setParam(AppCompatActivity context, int layout, int container) {
        this.layout = layout;
        this.container = container;
        if (receiver != null && this.context != context) {
            // A newer activity takes over before the older one is destroyed: the older one's
            // receiver goes now, from the context it was registered on.
            this.context.unregisterReceiver(receiver);
            receiver = null;
        }
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // A placeholder SurfaceTexture and Surface exist from creation, so mSurface is never null
        // before the TextureView delivers its own texture; a texture already held is kept.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new SurfaceTexture(0);
            mSurface = new Surface(mSurfaceTexture);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(stopUI);
        filter.addAction(finishUI);
        receiver = new CarPlayUiReceiver();
        // Paired with the unregister in onDestroy, or in setParam when a newer activity takes over.
        // The CarPlay service app sends these broadcasts, so the receiver is exported; from
        // Android 14 an app targeting it must say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

        setState(ON_CREATE);
        Log.i(TAG, "LifecycleManager ON_CREATE: ");

        // Immersive flags go on before setContentView so the first layout pass already covers the
        // status bar area.
        setFullScreenMode();
        context.setContentView(layout);
        // Zero animation resources suppress the transition when this activity appears.
        context.overridePendingTransition(0, 0);
        initView();
    }

    private void setFullScreenMode() {
        int vis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        context.getWindow().getDecorView().setSystemUiVisibility(vis);
    }

    /**
     * Handles the stopUI and finishUI broadcasts; only finishUI has an effect, closing the current
     * activity.
     */
    private class CarPlayUiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // getAction() can be null for an explicit intent, which would throw here; the filter
            // only admits the two named actions.
            if (intent.getAction().equals(stopUI)) {
                Log.i(TAG, "stopUI: ");

            } else if (intent.getAction().equals(finishUI)) {
                Log.i(TAG, "finishUI: ");
                context.finish();
            }
        }
    }

    /**
     * container must name a FrameLayout in layout, since the TextureView is added with FrameLayout
     * params.
     */
    private void initView() {
        mRootView = context.findViewById(container);
        mRootView.setOnTouchListener(this);
        addTextureView();
    }

    /**
     * isAddedTextureView is never set to true here, so each call adds another TextureView to the
     * root.
     */
    public void addTextureView() {
        Log.i(TAG, "addTextureView: isAddedTextureView = " + isAddedTextureView);
        if (!isAddedTextureView) {
            mTextureView = new TextureView(context);
            // The surface listener is attached only after the first layout pass, and the layout
            // listener removes itself so this runs once per TextureView.
            mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mTextureView.setSurfaceTextureListener(surfaceTextureListener);
                }
            });
            mRootView.addView(mTextureView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * A null texture clears both fields; otherwise the placeholder is released, the texture is kept
     * and isFirstSurface marks that a real surface has been captured.
     */
    private void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "setSurfaceTexture " + surfaceTexture);
        if (surfaceTexture == null) {
            mSurfaceTexture = null;
            mSurface = null;
            return;
        }
        if (mSurface != null) {
            // The placeholder from onCreate was never handed to the service.
            mSurface.release();
            mSurfaceTexture.release();
        }
        mSurfaceTexture = surfaceTexture;
        mSurface = new Surface(surfaceTexture);
        isFirstSurface = true;
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, " sendMessage :: " + " " + surface);
            // The first available texture is adopted; later ones are swapped out for the retained
            // texture so the service keeps drawing into the same Surface across view recreation.
            if (!isFirstSurface)
                setSurfaceTexture(surface);
            else {
                mTextureView.setSurfaceTexture(mSurfaceTexture);
            }
            CarPlaySDKManager.getInstance().setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "onSurfaceTextureSizeChanged: ");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.i(TAG, "onSurfaceTextureDestroyed: ");
            // Returning false keeps the SurfaceTexture alive after the view detaches, which the
            // reuse above relies on.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Forwards raw view coordinates to the service: DOWN and MOVE report pressed, UP and CANCEL
     * report released, and others are dropped. Always consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Casting truncates fractions, e.g. x 120.7 becomes 120.
                CarPlaySDKManager.getInstance().setonTouch(true, (int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                CarPlaySDKManager.getInstance().setonTouch(false, (int) event.getX(), (int) event.getY());
                break;
            default:
                break;
        }
        return true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.i(TAG, "LifecycleManager onStart: ");
        setState(ON_START);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.i(TAG, "LifecycleManager onResume: ");
        setState(ON_RESUME);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.i(TAG, "LifecycleManager onPause: ");
        setState(ON_PAUSE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner owner) {
        Log.i(TAG, "LifecycleManager onStop: ");
        // An activity that a newer one has replaced no longer speaks for the screen.
        if (owner != context) {
            return;
        }
        setState(ON_STOP);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        Log.i(TAG, "LifecycleManager onDestroy: ");
        // An activity that a newer one has replaced lost its receiver in setParam.
        if (owner != context) {
            return;
        }
        setState(ON_DESTROY);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        // The destroyed activity and its views are let go; the captured texture is kept.
        context = null;
        mRootView = null;
        mTextureView = null;
    }

    /**
     * 将Activity生命周期状态同步给CarPlay服务
     */
    private void setState(int state) {
        CarPlaySDKManager.getInstance().setActivityState(state);
    }

}
