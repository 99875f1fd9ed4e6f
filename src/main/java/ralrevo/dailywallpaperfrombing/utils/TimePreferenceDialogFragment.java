/*
 * Shows a 24-hour TimePicker for a TimePreference. The picker is built in onCreateDialogView,
 * filled from the preference's hour and minute in onBindDialogView, and read when the dialog
 * closes with a positive result, which formats it as a zero-padded HH:mm string.
 */
package ralrevo.dailywallpaperfrombing.utils;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Dialog fragment that shows a TimePicker for a TimePreference.
 */
public class TimePreferenceDialogFragment extends PreferenceDialogFragmentCompat implements
        DialogPreference.TargetFragment {

    /**
     * Set in onCreateDialogView, which the dialog fragment calls before onBindDialogView, so
     * binding relies on that order.
     */
    private TimePicker timePicker = null;

    /**
     * Always returns this dialog's preference, whatever the key.
     */
    @Override
    public Preference findPreference(CharSequence key) {
        return getPreference();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        timePicker.setIs24HourView(true);
        TimePreference pref = (TimePreference) getPreference();
        timePicker.setCurrentHour(pref.hour);
        timePicker.setCurrentMinute(pref.minute);
    }

    @Override
    protected View onCreateDialogView(Context context) {
        timePicker = new TimePicker(context);
        return timePicker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            TimePreference pref = (TimePreference) getPreference();
            int hour = timePicker.getCurrentHour();
            int minute = timePicker.getCurrentMinute();
            // For example 7 and 5 become "07:05".
            String time = TimePreference.timeToString(hour, minute);

            // The value is kept and saved only when the change listener accepts it.
            if (pref.callChangeListener(time)) {
                // Updating the fields as well keeps the picker in step with the saved value the
                // next time the dialog opens.
                pref.hour = hour;
                pref.minute = minute;
                pref.persistStringValue(time);
            }
        }
    }
}
