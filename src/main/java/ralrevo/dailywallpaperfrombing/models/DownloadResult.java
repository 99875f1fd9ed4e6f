package ralrevo.dailywallpaperfrombing.models;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Store errors and downloads files from a wallpaper task **/
public class DownloadResult {

    /**
     * Both maps are keyed by the requested URL; a URL sits in only one of them.
     */
    public Map<String, File> files = new HashMap<>();

    public Map<String, Exception> errors = new HashMap<>();
}
