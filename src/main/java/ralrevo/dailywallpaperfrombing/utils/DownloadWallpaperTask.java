/*
 * Runs one Glide download off the main thread and returns a DownloadResult holding either the file
 * or the exception, keyed by the URL. Only the first URL passed to execute is used. The listener,
 * when not null, gets the result on the main thread, followed by a log of the counts.
 */
package ralrevo.dailywallpaperfrombing.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ralrevo.dailywallpaperfrombing.callbacks.DownloadListener;
import ralrevo.dailywallpaperfrombing.models.DownloadResult;

/**
 * Downloads a wallpaper image through Glide and reports the result.
 **/
public class DownloadWallpaperTask extends AsyncTask<String, File, DownloadResult> {

    private final RequestManager requestManager;

    private DownloadListener listener;

    public DownloadWallpaperTask(DownloadListener listener, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.listener = listener;
    }

    @Override
    protected DownloadResult doInBackground(String... urls) {
        FutureTarget<File> request = requestManager
                .download(urls[0])
                .submit();

        DownloadResult result = new DownloadResult();
        try {
            // Blocks this worker thread for up to 10 seconds; a timeout, interruption or failed
            // load lands in the catch and is recorded as an error.
            File f = request.get(10, TimeUnit.SECONDS);
            result.files.put(urls[0], f);
            publishProgress(f);
        } catch (Exception e) {
            Log.d("DownloadWallpaper", e.toString());
            result.errors.put(urls[0], e);
        } finally {
            // Runs on both paths so Glide releases the request whether or not the download
            // succeeded.
            requestManager.clear(request);
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(File... downloaded) {
        for (File f : downloaded) {
            Log.v("DownloadWallpaper", "Finished " + f.getAbsolutePath());
        }
    }

    @Override
    protected void onPostExecute(DownloadResult downloadResult) {
        if (listener != null) {
            // The listener's boolean return value is ignored here.
            listener.onResult(downloadResult);
        }
        Log.i("DownloadWallpaper", String.format(Locale.ROOT, "Downloaded %d files, %d failed.",
                downloadResult.files.size(), downloadResult.errors.size()));
    }
}
