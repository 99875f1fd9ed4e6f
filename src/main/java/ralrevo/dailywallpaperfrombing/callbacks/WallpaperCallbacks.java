package ralrevo.dailywallpaperfrombing.callbacks;

/**
 * Lifecycle events of a shown wallpaper, forwarded to the listener.
 */
public interface WallpaperCallbacks {
    void onShow();
    void onHide();
    void onLoad();
    void onClick();
    void onDismiss();
}
