package ralrevo.dailywallpaperfrombing.callbacks;

import android.widget.FrameLayout;

/**
 * Reports a click on the Download or Set as wallpaper button of the item given by its index.
 */
public interface ItemCallback {
    void onDownloadClicked(Integer item);
    void onSetAsWallpaperClicked(Integer item, FrameLayout loadingOverlay);
}
