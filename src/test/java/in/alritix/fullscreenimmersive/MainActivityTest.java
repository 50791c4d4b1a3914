/*
 * Launches MainActivity from the manifest's launcher intent under Robolectric and checks, through
 * shadows, what it saves, starts and stops. The tests pin the mapping from the saved radio choice,
 * kept as the int preference "mode", to the flags sent to ImmersiveService: saved 1 sends 2, saved
 * 2 sends 6, and nothing saved sends 1. They also cover restoring state at launch, the switch, the
 * overlay permission dialog and the ad shown when the activity stops.
 */
package in.alritix.fullscreenimmersive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.Switch;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantOverlayPermission() {
        // Without this, the switch would take the permission-dialog path, as the overlay
        // permission test shows, and no service would start.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    private ActivityController<MainActivity> launch() {
        // Resolving the intent from the manifest and checking its class also tests that
        // MainActivity is the declared launcher; setup() then runs it through create, start and
        // resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void setRunningServices(List<ActivityManager.RunningServiceInfo> services) {
        // This list stands for the services ActivityManager reports as running; an empty list
        // means ImmersiveService is off.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    private static void assertStartedWithMode(int mode, Intent started) {
        assertEquals(ImmersiveService.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of matching 0.
        assertEquals(mode, started.getIntExtra("mode", -1));
    }

    @Test
    public void launchRestoresSavedModeAndRunningService() {
        // Saved choice 2 should check radio_hide_all and, with the service reported running,
        // restart it with flags 6.
        prefs().edit().putInt("mode", 2).commit();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ImmersiveService.class);
        setRunningServices(Collections.singletonList(running));
        MainActivity activity = launch().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_hide_all)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.service_switch)).isChecked());
        assertStartedWithMode(6, shadowOf(activity).getNextStartedService());

        // 7 matches no choice, and the test expects a fall back to radio_none; the empty list
        // leaves the switch off.
        prefs().edit().putInt("mode", 7).commit();
        setRunningServices(Collections.emptyList());
        activity = launch().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_none)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.service_switch)).isChecked());
    }

    @Test
    public void pickingModeSavesItAndRestartsRunningService() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.radio_hide_nav_bar).performClick();
        assertEquals(1, prefs().getInt("mode", -1));
        // With the switch off, picking a mode only saves it, and no start is recorded.
        assertNull(shadowOf(activity).getNextStartedService());

        ((Switch) activity.findViewById(R.id.service_switch)).setChecked(true);
        assertStartedWithMode(2, shadowOf(activity).getNextStartedService());
        activity.findViewById(R.id.radio_hide_all).performClick();
        assertEquals(2, prefs().getInt("mode", -1));
        // Once the switch is on, a new choice restarts the service at once with the mapped flags.
        assertStartedWithMode(6, shadowOf(activity).getNextStartedService());
    }

    @Test
    public void switchOnStartsServiceWithMappedMode() {
        MainActivity activity = launch().get();
        ((Switch) activity.findViewById(R.id.service_switch)).setChecked(true);
        // With nothing saved, the switch sends flags 1.
        assertStartedWithMode(1, shadowOf(activity).getNextStartedService());
    }

    @Test
    public void switchOffStopsService() {
        MainActivity activity = launch().get();
        Switch serviceSwitch = activity.findViewById(R.id.service_switch);
        // The switch is checked first because CompoundButton notifies its listener only when the
        // state changes, so unchecking an unchecked switch would stop nothing.
        serviceSwitch.setChecked(true);
        serviceSwitch.setChecked(false);
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(ImmersiveService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionDialogAsksForItAndResultStartsOrExplains() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launch().get();
        ((Switch) activity.findViewById(R.id.service_switch)).setChecked(true);
        // No start happens while the permission is missing.
        assertNull(shadowOf(activity).getNextStartedService());
        // Idling the main looper runs the posted fragment transaction, so the dialog exists before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("System Overlay Dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The request targets this package's own overlay settings page.
        assertEquals("package:in.alritix.fullscreenimmersive", request.intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Both results are RESULT_CANCELED, so the outcome must follow the re-checked permission,
        // not the result code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertStartedWithMode(1, shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // When permission is denied again, nothing starts and a toast explains why.
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals("You need to give \"Draw over other apps\" permission for this app to work.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopShowsLoadedAdAndLoadsTheNext() {
        ActivityController<MainActivity> controller = launch();
        // The expected log order is an ad loaded at launch, shown when the activity stops, and the
        // next one loaded; the stub fills each request synchronously, so all three are logged by
        // now.
        controller.pause().stop().destroy();
        List<String> messages = ShadowLog.getLogsForTag("MainActivity").stream().map(log -> log.msg).toList();
        assertEquals(List.of("Ad loaded", "Ad displayed", "Ad loaded"), messages);
    }
}
