package ralrevo.dailywallpaperfrombing.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import ralrevo.dailywallpaperfrombing.R;

/**
 * Static helpers only; an instance carries no state.
 */
public class NetworkUtils
{
    public NetworkUtils()
    {

    }

    /**
     * Check network connection and post a Toast if its unavailable.
     *
     * @return true if network is unavailable
     */
    public static boolean checkNetworkOrToast(Context ctx, boolean showMsg)
    {
        // The return value is inverted: true means no usable network.
        if (!isNetworkAvailable(ctx))
        {
            if (showMsg)
            {
                Toast.makeText(ctx, ctx.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Check if the network is available.
     *
     * @return true if the network is available
     */
    public static Boolean isNetworkAvailable(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
        {
            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only Wi-Fi and mobile connections count as available; other connected types such as
        // Ethernet are reported as unavailable.
        return activeNetwork != null && activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }
}
