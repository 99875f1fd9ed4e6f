package ralrevo.dailywallpaperfrombing.callbacks;

/**
 * Receives the raw body returned by a wallpaper request.
 */
public interface ResponseHandler {
    /** @return true to indicate success, false failure. */
    boolean handleResponse(String response);
}
