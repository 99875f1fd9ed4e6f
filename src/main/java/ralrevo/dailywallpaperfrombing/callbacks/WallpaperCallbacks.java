package ralrevo.dailywallpaperfrombing.callbacks;

/**
 * Actions of the About rows, forwarded to the listener.
 */
public interface WallpaperCallbacks {
    void onSupport();
    void onContact();
    void onShare();
    void onRate();
    void onReplayIntro();
}
