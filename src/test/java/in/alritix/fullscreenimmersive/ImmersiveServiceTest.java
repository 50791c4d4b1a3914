/*
 * Runs ImmersiveService under Robolectric and inspects the views it added through the window
 * manager's shadow, covering one whole life cycle: a first start adds a single overlay with flags
 * 6, a second start with flags 2 reuses that view, and destroy leaves none.
 */
package in.alritix.fullscreenimmersive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveServiceTest {

    @Test
    public void startsOneOverlayViewWithEachModeAndDestroyRemovesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImmersiveService.class).putExtra("mode", 6);
        // create() then startCommand(0, 1) delivers the intent given to buildService to
        // onStartCommand.
        ServiceController<ImmersiveService> controller =
                Robolectric.buildService(ImmersiveService.class, intent).create().startCommand(0, 1);
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(controller.get().getSystemService(WindowManager.class));
        List<View> views = windowManager.getViews();
        assertEquals(1, views.size());
        View view = views.get(0);
        assertTrue(view instanceof InvisibleTriggerView);
        assertEquals(6, view.getSystemUiVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // This holds only when Robolectric runs at API 26 or above, since the service picks the
        // window type by SDK level.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        int noTouchOrFocus = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // The flags are masked, so flags the window manager adds itself don't break the check.
        assertEquals(noTouchOrFocus, params.flags & noTouchOrFocus);

        controller.withIntent(new Intent(intent).putExtra("mode", 2)).startCommand(0, 2);
        // It is the same view object, which shows the second start skipped addView.
        assertEquals(List.of(view), windowManager.getViews());
        assertEquals(2, view.getSystemUiVisibility());

        controller.destroy();
        assertTrue(windowManager.getViews().isEmpty());
    }
}
