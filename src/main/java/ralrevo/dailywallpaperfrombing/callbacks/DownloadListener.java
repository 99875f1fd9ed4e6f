package ralrevo.dailywallpaperfrombing.callbacks;

import ralrevo.dailywallpaperfrombing.models.DownloadResult;

/**
 * Receives the outcome of one wallpaper download task.
 */
public interface DownloadListener {
    /** @return true to indicate success, false failure. */
    boolean onResult(DownloadResult result);
}
