package ralrevo.dailywallpaperfrombing.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ralrevo.dailywallpaperfrombing.models.WallpaperImage;

/**
 * Helpers for parsing wallpapers and transforming bitmaps.
 **/
public class WallpaperHelper {

    /**
     * Format the date in a long string format.
     *
     * @param date a date to be format.
     * @return a long string date.
     */
    private static String formatDate(String date) {
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // The output uses the device locale, so day and month names follow its language.
        SimpleDateFormat toFormat = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault());
        String res = "Unknown date";
        try {
            // Example: "20200115" gives a text like "Wednesday 15 January 2020" in an English
            // locale.
            res = toFormat.format(fromFormat.parse(date));
            // Set first letter upper case
            res = res.substring(0, 1).toUpperCase() + res.substring(1);
        } catch (ParseException e) {
            Log.e("Helper", e.toString());
        }

        return res;
    }

    /**
     * @param loadedImages The list where all JSONObjects will be inserted
     * @param response     Must be a JSONObject
     * @return The same list but with inserted values
     */
    public static List<WallpaperImage> parseWallpapers(List<WallpaperImage> loadedImages, String response, String locale) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray wallpapers = (JSONArray) json.get("images");
            String key = "enddate";
            // These two markets are dated by "startdate", the others by "enddate".
            if(locale.equals("en-WW") || locale.equals("en-US")){
                key = "startdate";
            }
            for (int i = 0; i != wallpapers.length(); i++) {
                JSONObject image = wallpapers.getJSONObject(i);
                String copyright = "©" + image.getString("copyright").split(" \\(©")[1];
                // Drops the closing parenthesis: "©Owner)" becomes "©Owner".
                copyright = copyright.substring(0, copyright.length() - 1);
                loadedImages.add(new WallpaperImage(
                        image.getString("urlbase"),
                        copyright,
                        formatDate(image.getString(key)),
                        image.getString("copyright").split(" \\(©")[0])
                );
            }
        } catch (Throwable t) {
            Log.e("Helper", "Could not parse malformed JSON", t);
            // Returns null instead of a partial list, though images added before the failure stay
            // in loadedImages.
            return null;
        }

        return loadedImages;
    }

    /**
     * Darken a bitmap, this method is using shared value of prefs and apply
     * the transform.
     *
     * @param original a bitmap.
     * @param context  context to get the preferences.
     * @return a darkened bitmap.
     */
    public static Bitmap darkenBitmap(Bitmap original, Context context) {
        if (original == null || context == null) {
            Log.e("Helper", "Cannot darken a null variable");
            return null;
        }

        // Works on a mutable copy, so the original bitmap is left unchanged.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Maps a 0 to 100 setting to alpha 0 to 150: 100 gives 150, 40 gives 60.
        int darker = prefs.getInt("darkenWallpaper", 0) * 150 / 100;
        canvas.drawARGB(darker, 0, 0, 0);
        canvas.drawBitmap(bitmap, new Matrix(), new Paint());

        return bitmap;
    }

    /**
     * Blurry a bitmap, this method use renderscript.
     *
     * @param original     a bitmap.
     * @param renderScript Render script to prepare a blurry.
     * @param context      context to get the preferences.
     * @return a blurred bitmap.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Bitmap original, RenderScript renderScript, Context context) {
        if (original == null || renderScript == null || context == null) {
            Log.e("Helper", "Cannot blurry the bitmap : " +
                    "Invalid bitmap or render script is null or context is null.");
            return null;
        }

        Allocation tmpIn, tmpOut;
        tmpIn = Allocation.createFromBitmap(renderScript, original);
        tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(
                renderScript, Element.U8_4(renderScript));
        // Need to get from shared prefs a float of blurriness
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        float num = 25;
        float percent = prefs.getInt("blurWallpaper", 0);
        // Maps a 0 to 100 setting to radius 0 to 25: 40 gives 10.
        float radius = num * percent / 100;

        // Prevent stupid values
        radius = (radius < 0 || radius > 25) ? 12 : radius;

        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The result is written back into the input bitmap, which is also returned.
        tmpOut.copyTo(original);

        return original;
    }
}
