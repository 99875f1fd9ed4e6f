/*
 * Settings tab built from the preferences XML, reacting to changes through one SharedPreferences
 * listener that is registered in onResume and removed in onPause. Depending on the changed key,
 * the listener recreates the activity, asks for storage permission, or schedules or cancels daily
 * wallpaper tasks through TaskManager. It can also keep at least one wallpaper target switched on
 * or reload the wallpaper tab. Permission answers arrive in onRequestPermissionsResult and are
 * written back to the dailyDownload preference and switch.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.utils.PermissionManager;
import ralrevo.dailywallpaperfrombing.utils.TaskManager;
import ralrevo.dailywallpaperfrombing.utils.TimePreference;
import ralrevo.dailywallpaperfrombing.utils.TimePreferenceDialogFragment;

public class PreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Request code handed to PermissionManager; onRequestPermissionsResult passes the result back
     * through handlePermissionResult.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    private static final String TAG = "PreferenceFragment";
    private FragmentActivity mActivity;
    /**
     * Created in onCreatePreferences; because registration happens in onResume, changes made while
     * the fragment is paused are not seen.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
    private PermissionManager permissionManager;

    /**
     * Returns true at once below API 23, where storage permission is granted at install. Otherwise
     * it sets the snackbar texts on main_content and returns what checkPermission reports for
     * WRITE_EXTERNAL_STORAGE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private Boolean askPermission() {

        Boolean permissionGranted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The manager is created once and reused by later calls and by
            // onRequestPermissionsResult.
            if (permissionManager == null) {
                permissionManager = new PermissionManager(null, this);
            }

            permissionManager.setEnabled(true);

            permissionManager.configureSnackbar(mActivity.findViewById(R.id.main_content),
                    getString(R.string.writePermission),
                    getString(R.string.writePermissionError),
                    Snackbar.LENGTH_LONG,
                    getString(R.string.grant)
            );

            permissionGranted = permissionManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            permissionGranted = true;
        }

        return permissionGranted;
    }

    static PreferenceFragment newInstance() {
        return new PreferenceFragment();
    }

    /**
     * Parses the stored hoursDaily text with the pattern HH:m and shows it in 12-hour form.
     * Example: 14:05 becomes 02:05 PM and the summary reads summaryHoursDaily + " 02:05 PM)"; text
     * that fails to parse gives summaryHoursDaily + " default.".
     */
    private void refreshSummaryText() {
        String prefsTime = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("hoursDaily", "10:00");
        SimpleDateFormat df = new SimpleDateFormat("HH:m", Locale.getDefault());
        // Locale.US fixes the AM/PM markers regardless of device language.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);

        TimePreference timePicker = findPreference("hoursDaily");

        if (timePicker != null) {

            try {
                Date date = df.parse(prefsTime);

                if (date != null) {
                    timePicker.setSummary(getString(R.string.summaryHoursDaily) + " " + formatter.format(date) + ")");
                }
            } catch (ParseException e) {
                timePicker.setSummary(getString(R.string.summaryHoursDaily) + " default.");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        mActivity = getActivity();

        // Preferences must be added before any findPreference call in this method or in
        // refreshSummaryText.
        addPreferencesFromResource(R.xml.preferences);
        refreshSummaryText();

        // ADD LISTENERS
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                switch (key) {
                    case "theme":
                        mActivity.recreate();
                        break;
                    case "dailyDownload":
                        // Turning the switch on without permission reverts both the stored value
                        // and the switch. The revert writes false, which re-enters this case but
                        // passes the check without action.
                        if (sharedPreferences.getBoolean(key, false) && !askPermission()) {
                            sharedPreferences.edit().putBoolean(key, false).apply();

                            SwitchPreference dailyDownload = findPreference("dailyDownload");

                            if (dailyDownload != null) {
                                dailyDownload.setChecked(false);
                            }
                        }
                        break;
                    case "dailyWallpaper":

                        /* If the daily wallpaper is enabled, schedule the job,
                         * otherwise, cancel every existing job */
                        if (sharedPreferences.getBoolean(key, false)) {
                            // Schedules from the stored hour, 10:00 when unset.
                            TaskManager.scheduleWallpaperTask(mActivity.getApplicationContext(), sharedPreferences.getString("hoursDaily", "10:00"), 0);
                        } else {
                            TaskManager.cancelAll(mActivity.getApplicationContext());
                        }
                        break;
                    case "hoursDaily":

                        // The summary shows the new hour first. All tasks are then cancelled and
                        // scheduleIfNeeded decides from the stored preferences whether to schedule
                        // again, with the snackbar shown only when it returns true.
                        refreshSummaryText();

                        /* Try to schedule the new job with the new hour */
                        TaskManager.cancelAll(mActivity.getApplicationContext());

                        if (TaskManager.scheduleIfNeeded(mActivity.getApplicationContext(), sharedPreferences)) {
                            Snackbar
                                .make(mActivity.findViewById(R.id.main_content),
                                        (getString(R.string.newDailyHour)),
                                        Snackbar.LENGTH_SHORT
                                )
                                .show();
                        }
                        break;
                    case "dailyLockscreen":
                        /* To avoid the issue of disable all locations and have no wallpaper
                         * set :) */
                        if (!sharedPreferences.getBoolean(key, false)) {
                            // Switching the lockscreen target off forces the homescreen switch on;
                            // setChecked stores true, which re-enters this listener for
                            // dailyHomescreen and stops there. The next case mirrors this, so
                            // turning one off through this listener leaves the other on.
                            SwitchPreference dailyHomescreen = findPreference("dailyHomescreen");
                            if (dailyHomescreen != null) {
                                dailyHomescreen.setChecked(true);
                            }
                        }
                        break;
                    case "dailyHomescreen":
                        /* To avoid the issue of disable all locations and have no wallpaper
                         * set :) */
                        if (!sharedPreferences.getBoolean(key, false)) {
                            SwitchPreference dailyLockscreen = findPreference("dailyLockscreen");
                            if (dailyLockscreen != null) {
                                dailyLockscreen.setChecked(true);
                            }
                        }
                        break;
                    case "today":
                        // FragmentPagerAdapter tags its pages android:switcher:<pager
                        // id>:<position>, so this finds page 0, the wallpaper tab, if it has been
                        // created, and reloads it when today changes.
                        WallpaperFragment wallpaperFragment = (WallpaperFragment) mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
                        if (wallpaperFragment != null) {
                            wallpaperFragment.loadWallpapers();
                        }
                }
            }
        };

        // DISABLE LOCKSCREEN WALLPAPER OPTION ON LEGACY (< NOUGAT) DEVICES
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Lockscreen wallpapers need API 24, so the switch stays visible but disabled on older
            // devices.
            SwitchPreference dailyLockscreen = findPreference("dailyLockscreen");

            if (dailyLockscreen != null) {
                dailyLockscreen.setEnabled(false);
            }
        }

        // HIDE VIBRATE NOTIFICATION ON LEGACY (< OREO) DEVICES
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 the vibrate switch is hidden rather than disabled.
            SwitchPreference dailyVibrate = findPreference("dailyNotificationVibrate");
            if (dailyVibrate != null) {
                dailyVibrate.setVisible(false);
            }
        }

        // Configure darken seek bar
        SeekBarPreference darkenWallpaper = findPreference("darkenWallpaper");
        if (darkenWallpaper != null) {
            // Both seek bars run from 0 to 100 in steps of 5 and start from their stored value, 0
            // when unset.
            darkenWallpaper.setMin(0);
            darkenWallpaper.setMax(100);
            darkenWallpaper.setSeekBarIncrement(5);
            darkenWallpaper.setValue(PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("darkenWallpaper", 0));
        }

        SeekBarPreference blurWallpaper = findPreference("blurWallpaper");
        if (blurWallpaper != null) {
            blurWallpaper.setMin(0);
            blurWallpaper.setMax(100);
            blurWallpaper.setSeekBarIncrement(5);
            blurWallpaper.setValue(PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("blurWallpaper", 0));
        }

    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // TimePreference gets a TimePreferenceDialogFragment that learns which preference to edit
        // from the key argument; every other preference uses the default dialog.
        TimePreferenceDialogFragment timePref = null;

        if (preference instanceof TimePreference) {
            timePref = new TimePreferenceDialogFragment();
            final Bundle b = new Bundle(1); // 1 = initial capacity of the bundle
            b.putString("key", preference.getKey());
            timePref.setArguments(b);
        }

        if (timePref != null) {
            // The target fragment lets the dialog reach this fragment; without a fragment manager
            // the dialog is not shown.
            timePref.setTargetFragment(this, 0);
            if (getFragmentManager() != null) {
                timePref.show(getFragmentManager(), TAG);
            }
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (mActivity != null) {

            // The listener is still null if onCreatePreferences has not run. Default shared
            // preferences are the same store whichever context fetches them.
            if (onSharedPreferenceChangeListener != null) {

                PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext()).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is written to both the stored dailyDownload value and its switch, so the
        // toggle matches whether permission was granted.
        if (permissionManager.handlePermissionResult(requestCode, grantResults)) {
            PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("dailyDownload", true).apply();

            SwitchPreference dailyDownload = findPreference("dailyDownload");

            if (dailyDownload != null) {
                dailyDownload.setChecked(true);
            }
        } else {
            PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("dailyDownload", false).apply();

            SwitchPreference dailyDownload = findPreference("dailyDownload");

            if (dailyDownload != null) {
                dailyDownload.setChecked(false);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (mActivity != null) {

            if (onSharedPreferenceChangeListener != null) {

                // Registered here and removed in onPause, so the listener fires only while the
                // fragment is resumed.
                PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

            }

        }

    }
}
