/*
 * Describes one Bing wallpaper and builds its image URL from the bing.com host, the base path, an
 * underscore, the resolution and ".jpg".
 */
package ralrevo.dailywallpaperfrombing.models;

public class WallpaperImage {

    public String url;

    private String resolution = "1920x1080";

    private final String urlBase;

    public final String description, date, title;

    public int screen;

    public WallpaperImage(String urlbase, String text, String date, String title){
        this.description = text;
        this.urlBase = urlbase;
        this.url = "https://www.bing.com" + urlbase + "_" + resolution + ".jpg";
        this.date = date;
        this.title = title;
        this.screen = 0;
    }

    /**
     * url is otherwise computed only in the constructor, so it must be rebuilt here.
     */
    public void setResolution(String res){
        this.resolution = res;
        this.url = "https://www.bing.com" + urlBase + "_" + resolution + ".jpg";
    }
}
