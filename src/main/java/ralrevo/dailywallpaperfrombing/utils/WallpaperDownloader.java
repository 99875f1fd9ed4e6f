/*
 * Saves a wallpaper image to the public Pictures folder through the system DownloadManager.
 * download first checks the write permission, then skips files already on disk, then skips when
 * offline, and finally enqueues the request. fileExists both tests for the file and computes the
 * folderPath field that download reuses for the destination, so the two must run in that order.
 * User feedback appears only when showProgress is true and a view is given.
 */
package ralrevo.dailywallpaperfrombing.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.models.WallpaperImage;

/**
 * Downloads wallpapers through the system DownloadManager.
 */
public class WallpaperDownloader
{
    private Context context;
    private Boolean showProgress;
    private View view;

    /**
     * Set only by fileExists, relative to Pictures, and always starting and ending with a
     * separator.
     */
    private String folderPath;
    private SharedPreferences preferences;

    public WallpaperDownloader(Context context, Boolean showProgress, View view)
    {
        this.context = context;
        this.showProgress = showProgress;
        this.view = view;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Check if file exists in destination folder.
     *
     * @param fileName is the file to check (without extension).
     * @return true if it exist.
     */
    private boolean fileExists(String fileName)
    {
        // Reset on every call so the += below does not stack folders; "folderSave" equal to "0"
        // (the default) gives "/<app name>/", and any other value gives "/", which is Pictures
        // itself.
        folderPath = File.separator;
        if (preferences.getString("folderSave", "0").equals("0"))
        {
            folderPath += context.getString(R.string.app_name) + File.separator;
        }

        // Built from the same pieces as the download destination, so an earlier download with the
        // same title is found.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + folderPath + fileName + ".jpg");

        if (folder.exists())
        {
            if (showProgress && view != null)
            {
                Snackbar.make(view, context.getString(R.string.fileExists),
                        Snackbar.LENGTH_SHORT).show();
            }
            // An existing file counts as done, whether or not the message could be shown.
            return true;
        }

        return false;
    }

    /**
     * Download the file using android browser download manager.
     * <p>
     * The download will be save to external directory Pictures/folderSave.
     *
     * @param wallpaperImage containing title and url, automatically append the extension .jpg.
     */
    public void download(WallpaperImage wallpaperImage)
    {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Without the permission nothing is downloaded, and the user is told through
            // notification id 1 instead.
            NotificationHelper.showNotification(context,
                    NotificationHelper.createNotificationBuilder(context),
                    1,
                    context.getString(R.string.errorWriteExternal),
                    context.getString(R.string.writeExternalN));
            return;
        }

        // Don't download if it already exists
        if (fileExists(wallpaperImage.title)) return;

        // Don't download if there's no network
        if (NetworkUtils.checkNetworkOrToast(context, showProgress)) return;

        Uri downloadUri = Uri.parse(wallpaperImage.url);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setTitle(wallpaperImage.title);
        request.setDescription(context.getString(R.string.app_name));
        // showProgress also decides whether the download appears in the system downloads list.
        request.setVisibleInDownloadsUi(showProgress);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.allowScanningByMediaScanner();

        // Relies on folderPath exactly as fileExists just set it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                folderPath + wallpaperImage.title + ".jpg");

        if (showProgress && view != null)
        {
            Snackbar.make(view, context.getString(R.string.downloadInProgress),
                    Snackbar.LENGTH_SHORT).show();

            // The completion notification is requested only in the interactive case.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        if (downloadManager == null)
        {
            // With no system service nothing is queued, and only this log line records it.
            Log.e("MyDownloadManager", "DownloadManager is null, fail to start a new download.");
        }
        else
        {
            downloadManager.enqueue(request);
        }
    }
}
