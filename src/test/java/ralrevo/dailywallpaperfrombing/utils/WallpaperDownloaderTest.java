/*
 * Checks the wallpaper downloader and the network check under Robolectric, where the shadow of the
 * system download service records each queued request so a test can count requests and read their
 * destinations. The first test sets folderSave to "1" and expects the file in the public Pictures
 * folder itself. It then creates that file and expects a second download to show the file-exists
 * snackbar and queue nothing. The second test expects a notification when storage permission is
 * missing, and a toast with no request when the network is down. The third test checks which
 * active network types count as available.
 */
package ralrevo.dailywallpaperfrombing.utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.TestSupport;
import ralrevo.dailywallpaperfrombing.models.WallpaperImage;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDownloaderTest {

    /**
     * JUnit builds a new test instance for each test method, so these fields are read again for
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last argument, Lake, is the name the first test expects in the saved file name Lake.jpg.
     */
    private final WallpaperImage image = new WallpaperImage("/th?id=OHR.Lake", "© Ann", "Monday", "Lake");
    /**
     * Records every enqueued request, so the tests can read how many were queued and where each
     * one saves.
     */
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

    @Test
    public void otherFolderSavesInPicturesAndAnExistingFileIsSkipped() throws Exception {
        // Granted first so that both downloads in this test get past the permission check that the
        // second test exercises.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Value "1" selects the Pictures folder with no subfolder, as the assertion below
        // requires.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("folderSave", "1").apply();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = activity.findViewById(android.R.id.content);
        // Built from an activity and its content view, so the downloader's messages can be found
        // as snackbars inside that view.
        WallpaperDownloader downloader = new WallpaperDownloader(activity, true, view);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lake.jpg");
        downloader.download(image);
        // The destination is a file URI, and its path must name exactly Pictures/Lake.jpg.
        assertEquals(file, new File(shadowOf(downloads.getRequest(0)).getDestination().getPath()));

        file.getParentFile().mkdirs();
        // Now the target exists before the second call, which must detect it.
        assertTrue(file.createNewFile());
        // Without this, the search below could match a snackbar left over from the first download.
        TestSupport.dismissSnackbar(view);
        downloader.download(image);
        // Runs the work posted to the main looper so the snackbar is in the view tree before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, app.getString(R.string.fileExists), View.FIND_VIEWS_WITH_TEXT);
        // The match must be the snackbar's own text view, not some other view that carries the
        // same string.
        assertEquals(com.google.android.material.R.id.snackbar_text, found.get(0).getId());
        // Still one request, the one from the first call, so the existing file stopped the second
        // download.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void noPermissionOrNoNetworkSavesNothing() {
        // Application context with no view, and WRITE_EXTERNAL_STORAGE not yet granted.
        WallpaperDownloader downloader = new WallpaperDownloader(app, true, null);
        downloader.download(image);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the permission the failure is reported as a notification whose title is the
        // write-error string.
        assertEquals(app.getString(R.string.errorWriteExternal),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        // With the permission granted, this call is expected to stop at the network check instead.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        TestSupport.network(false);
        downloader.download(image);
        assertEquals(app.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
        // Neither failed call queued a request.
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void onlyAConnectedWifiOrMobileNetworkCounts() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        // Wi-Fi and mobile count as available; Ethernet does not, even though it is connected.
        for (int type : types) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(type != ConnectivityManager.TYPE_ETHERNET, NetworkUtils.isNetworkAvailable(app));
        }
        // A Wi-Fi network that is disconnected does not count either.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isNetworkAvailable(app));
    }
}
