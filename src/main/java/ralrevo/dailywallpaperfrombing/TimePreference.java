/*
 * Lets the user pick a time in a TimePicker dialog and persists it as an "hour:minute" string. The
 * hour and minute fields hold the current value: onSetInitialValue parses them from the stored or
 * default string, onBindDialogView copies them into the picker, and onDialogClosed reads them back
 * and persists them only on the positive button and only when the change listener accepts.
 */
package ralrevo.dailywallpaperfrombing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePreference extends DialogPreference {
    private int hour = 0;
    private int minute = 0;

    private TimePicker timePicker = null;

    private Context context;

    /**
     * Splits on ":" and parses the first part, so "10:00" gives 10; a non-numeric first part
     * throws NumberFormatException.
     */
    public static int parseHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * "10:00" gives 0; a string with no ":" has no second part, so indexing it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int parseMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setPositiveButtonText(context.getString(R.string.confirm));
        setNegativeButtonText(context.getString(R.string.cancel));
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // setHour and setMinute exist only from API 23; older releases use setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            if (Build.VERSION.SDK_INT >= 23) {
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
            } else {
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();
            }

            // Minutes are not zero-padded: 9 and 5 become "9:5", which parseHour and parseMinute
            // still read back as 9 and 5.
            String time = String.valueOf(hour) + ":" + String.valueOf(minute);

            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String time;
        if (restoreValue) {
            // With no default given, the value already stored under "hoursDaily", or "10:00",
            // serves as the fallback for the persisted string.
            if (defaultValue == null) {
                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
                defaultValue = SP.getString("hoursDaily", "10:00");
                time = getPersistedString(defaultValue.toString());
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            time = defaultValue.toString();
        }
        this.hour = parseHour(time);
        this.minute = parseMinute(time);
    }
}
