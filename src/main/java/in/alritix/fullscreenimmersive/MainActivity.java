/*
 * Lets the user pick how much system UI to hide and starts or stops ImmersiveService to apply it.
 * The radio group sets the mode and the switch starts the service with a "mode" extra of View
 * system UI flags, or stops it. The choice is saved in the default SharedPreferences as a small
 * constant and restored in onCreate, where a running service also turns the switch on. On Android
 * M and later, missing overlay permission leads through SystemOverlayPermissionDialog to the
 * settings screen, and onActivityResult retries the start. An interstitial ad loads at creation
 * and is shown when the activity stops.
 */
package in.alritix.fullscreenimmersive;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class MainActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the overlay
     * permission screen's result.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 1;

    /**
     * These constants are what gets saved under PREF_MODE; they are not the flags the service
     * receives.
     */
    private static final int MODE_HIDE_NAV_BAR = 1;
    private static final int MODE_HIDE_ALL = 2;
    private static final int MODE_HIDE_NONE = 0;

    private static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Holds the View flag bits last computed by setMode, except that turning the switch off resets
     * it to MODE_HIDE_NONE.
     */
    int mode = MODE_HIDE_NONE;

    private RadioGroup modeType;

    private static final String PREF_MODE = "mode";

    private RadioButton hideAllRadio;
    private RadioButton hideNavBarRadio;
    private RadioButton hideNoneRadio;
    private Switch serviceSwitch;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        interstitialAd = new InterstitialAd(this, PLACEMENT_ID);

        serviceSwitch = findViewById(R.id.service_switch);
        modeType = findViewById(R.id.radio_group);
        hideNoneRadio = findViewById(R.id.radio_none);
        hideNavBarRadio = findViewById(R.id.radio_hide_nav_bar);
        hideAllRadio = findViewById(R.id.radio_hide_all);

        // If the service is already running, the new mode is sent again; startService on a running
        // service delivers another command rather than creating a second instance.
        modeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                setMode();
                if (serviceSwitch.isChecked()) {
                    //Service is already running
                    startImmersiveService(mode);
                }
            }
        });

        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    mode = MODE_HIDE_NONE;
                    Intent intent = new Intent(MainActivity.this, ImmersiveService.class);
                    stopService(intent);
                } else {
                    setMode();
                    startImmersiveService(mode);
                }
            }
        });
        // Runs after both listeners are attached, so its setChecked calls fire them: a radio that
        // becomes checked saves the mode again, and turning the switch on for a running service
        // re-sends the restored mode.
        initState();
        initAds();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The switch stays checked when startImmersiveService returned early for lack of
        // permission, so once the permission is granted the start is retried here.
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Settings.canDrawOverlays(this)) {
                if (serviceSwitch.isChecked()) {
                    startImmersiveService(mode);
                }
            } else {
                showToast("You need to give \"Draw over other apps\" permission for this app to work.");
            }
        }
    }

    private void initState() {
        // A stored value that matches no case falls to the default branch and checks the "none"
        // radio.
        mode = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_MODE, MODE_HIDE_NONE);
        switch (mode) {
            case MODE_HIDE_NAV_BAR:
                hideNavBarRadio.setChecked(true);
                break;
            case MODE_HIDE_ALL:
                hideAllRadio.setChecked(true);
                break;
            case MODE_HIDE_NONE:
            default:
                hideNoneRadio.setChecked(true);
                break;
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match is on the service's fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ImmersiveService.class.getName().equals(service.service.getClassName())) {
                serviceSwitch.setChecked(true);
            }
        }
    }

    // The mode sent to the service differs from the mode stored in preferences
    private void setMode() {
        // Example: with "hide all" checked, mode becomes 0x2 | 0x4 = 0x6 and the preference stores
        // 2. If no radio is checked, neither mode nor the preference changes.
        if (hideNoneRadio.isChecked()) {
            mode = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            updatePreference(MODE_HIDE_NONE);
        } else if (hideNavBarRadio.isChecked()) {
            mode = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            updatePreference(MODE_HIDE_NAV_BAR);
        } else if (hideAllRadio.isChecked()) {
            mode = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            updatePreference(MODE_HIDE_ALL);
        }
    }

    private void startImmersiveService(int mode) {
        // From Android M on, overlay windows need the "draw over other apps" permission. Without
        // it the dialog is shown and the service is not started; below M no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            SystemOverlayPermissionDialog dialog = new SystemOverlayPermissionDialog();
            dialog.show(getFragmentManager(), "System Overlay Dialog");
            return;
        }
        Intent intent = new Intent(this, ImmersiveService.class);
        // The flags travel under the extra key "mode".
        intent.putExtra("mode", mode);
        startService(intent);
    }

    private void updatePreference(int mode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit writes synchronously.
        editor.putInt(PREF_MODE, mode);
        editor.commit();
    }

    public void requestSystemAlertPermission() {
        // The overlay permission settings action exists only from Android M, so earlier versions
        // do nothing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        // The "package:" URI opens the permission page for this app rather than the general list.
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
    }

    private void showToast(final String toast) {
        // Posting to the UI thread makes showToast callable from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initAds() {
        // The callbacks only log; showing the ad is left to onStop.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Ad load error = " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e(TAG, "Ad loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Ad displayed");
                // Interstitial displayed callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void onStop() {
        // The ad is shown as the activity leaves the foreground, only if it has loaded and has not
        // been invalidated. loadAd then fetches a fresh ad for the next stop.
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
            interstitialAd.show();
            interstitialAd.loadAd();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad, which holds this activity and its listener.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
