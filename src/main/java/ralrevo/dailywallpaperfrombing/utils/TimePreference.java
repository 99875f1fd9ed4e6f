package ralrevo.dailywallpaperfrombing.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * A Preference that displays a TimePicker as a dialog and save a String
 * value.
 */
public class TimePreference extends DialogPreference {

    /**
     * Package-private so the dialog fragment can read and write the chosen time.
     */
    int hour, minute;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the stored value directly; "10:00" is used when the key is absent.
        String time = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("hoursDaily", "10:00");
        hour = parseHour(time);
        minute = parseMinute(time);
    }

    /**
     * Parses the time string and returns the hour in 24-hour format.
     * @param time String in the format "hour:minutes".
     * @return the hour in 24-hour format.
     */
    static int parseHour(String time) {
        try {
            // "7:5" gives 7; a null, empty or non-numeric value gives 0.
            return Integer.parseInt(time.split(":")[0]);
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Parses the time string and returns the minute.
     * @param time String in the format "hour:minutes".
     * @return the minute.
     */
    static int parseMinute(String time) {
        try {
            // A value without a colon, such as "10", throws an index error and gives 0.
            return Integer.parseInt(time.split(":")[1]);
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Generates a time string in the format "HH:mm".
     * @param hour the hour in 24-hour format.
     * @param minute the minute.
     * @return formatted time.
     */
    static String timeToString(int hour, int minute) {
        // Example: (9, 5) gives "09:05"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minute);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * Exposes the protected persistString to the dialog fragment in this package.
     */
    void persistStringValue(String value) {
        persistString(value);
    }
}
