package ralrevo.dailywallpaperfrombing.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

/**
 * To simplify permission callback.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionManager
{
    private Activity activity;
    private Fragment fragment;

    private View snackbarView;
    private String rationaleMessage;
    private String deniedMessage;
    private int duration;
    private String actionText;

    private String permission;
    private int requestCode;
    private Boolean enabled;

    /**
     * Either act or frag must be non-null; when act is null every request goes through the
     * fragment.
     */
    public PermissionManager(Activity act, Fragment frag)
    {
        activity = act;
        fragment = frag;
        // Starts disabled, so no Snackbar appears until setEnabled(true) and configureSnackbar()
        // have both been called.
        enabled = Boolean.FALSE;
    }

    /**
     * If disabled, methods in this class will be safe to be used, but they will have no effect.
     *
     * @param val to enable or disable this permission "manager"
     */
    public void setEnabled(Boolean val)
    {
        enabled = val;
    }

    /**
     * Configure the snackbar view, messages and action text.
     *
     * @param view            for the snackbar
     * @param rationaleText   is the text displayed to rationale permission
     * @param deniedText      is the text displayed when permission is denied
     * @param snackbarLength  One of Snackbar.LENGTH_SHORT or Snackbar.LENGTH_LONG
     * @param snackbarActionText is the text to display on snackbar acceptation
     */
    public void configureSnackbar(View view,
                                  String rationaleText,
                                  String deniedText,
                                  int snackbarLength,
                                  String snackbarActionText)
    {
        // Settings are ignored while disabled, so setEnabled(true) has to come first or later
        // Snackbars will use null views and texts.
        if (enabled)
        {
            snackbarView = view;
            rationaleMessage = rationaleText;
            deniedMessage = deniedText;
            duration = snackbarLength;
            actionText = snackbarActionText;
        }
        else
        {
            Log.e("PermissionManager", "Snackbar is null");
        }
    }

    /**
     * Check a permission and prompt request if possible.
     *
     * @param permission the permission
     * @param requestCode request code for callback
     * @return true if permission granted
     */
    public Boolean checkPermission(String permission, int requestCode)
    {
        // Stored because the Snackbar action and the result handler run later and need the last
        // requested permission and code.
        this.permission = permission;
        this.requestCode = requestCode;

        Activity activity;
        if (this.activity == null)
            activity = fragment.getActivity();
        else
            activity = this.activity;

        // A fragment not attached to an activity cannot check, so it reports not granted without
        // prompting.
        if (activity == null) return false;

        if (ContextCompat.checkSelfPermission(activity, this.permission)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (enabled)
            {
                // The rationale Snackbar's action is the only path that actually triggers the
                // system request.
                showRationale();
            }
            return false;
        }

        return true;
    }

    /**
     * Prompt to ask permission to user if a rationale is displayed.
     */
    private void showRationale()
    {
        // Relies on configureSnackbar() having set snackbarView while enabled; a null view here
        // would fail.
        Snackbar snackbar = Snackbar.make(snackbarView,
                rationaleMessage,
                duration);

        snackbar.setAction(actionText, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (activity == null)
                {
                    fragment.requestPermissions(new String[]{permission},
                            requestCode);
                }
                else
                {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission},
                            requestCode);
                }
            }
        });

        snackbar.show();
    }

    /**
     * Handle callback result from permission request.
     *
     * @param requestCodeResult request code returned
     * @param grantResults      the results
     * @return true if permission granted
     */
    public Boolean handlePermissionResult(int requestCodeResult, int[] grantResults)
    {
        // Only results for the most recent requestCode are considered; any other code returns
        // false silently.
        if (requestCodeResult == requestCode)
        {
            // Granted only if the single result is PERMISSION_GRANTED
            if (grantResults.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else if (enabled)
            {
                Snackbar.make(snackbarView,
                        deniedMessage,
                        duration).show();
            }
        }
        return false;
    }
}
