/*
 * Keeps one full-screen, transparent overlay window while the service runs and uses it only to
 * carry system UI visibility flags. The view field links the calls: the first onStartCommand
 * creates and adds the overlay, every start rewrites its flags from the intent, and onDestroy
 * removes it.
 */
package in.alritix.fullscreenimmersive;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

/**
 * Hides the system bars: adds one InvisibleTriggerView as an overlay window and sets its system UI
 * visibility to the "mode" extra of each start. Destroying the service removes the view.
 */
public class ImmersiveService extends Service {

    private InvisibleTriggerView view;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (view == null) {
            view = new InvisibleTriggerView(this);
            // API 26 and above must use TYPE_APPLICATION_OVERLAY, and older releases fall back to
            // TYPE_SYSTEM_OVERLAY.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            // The window is full-screen but neither focusable nor touchable, so input goes to the
            // windows below it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            getWindowManager().addView(view, params);
        }
        // A missing extra gives 0, which clears all flags; 6, for example, is HIDE_NAVIGATION (2)
        // plus FULLSCREEN (4).
        view.setSystemUiVisibility(intent.getIntExtra("mode", 0));
        // Redelivered after a restart, so the mode is applied again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Guards against a destroy that follows no start.
        if (view != null) {
            getWindowManager().removeView(view);
            view = null;
        }
        super.onDestroy();
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }
}
