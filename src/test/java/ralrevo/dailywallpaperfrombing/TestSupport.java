package ralrevo.dailywallpaperfrombing;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import bing.ImageArchive;

/** What the tests share: Bing's archive with made images, the network, waiting for the app. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A JPEG of one colour. */
    public static byte[] jpeg(int rgb) throws IOException {
        // 64×36 pixels. The left half is rgb and the right half white.
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 36; y++) {
                image.setRGB(x, y, x < 32 ? rgb : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Serves count images for the market, dated from 20200120 backwards and titled
     * "{market} 0", "{market} 1", ... (newest first), owned by "Owner {i}", and points
     * https://www.bing.com at them.
     */
    public static ImageArchive serve(String market, int count) throws IOException {
        List<ImageArchive.Image> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Dates count back one per image. Past 20 images the string is no real date, since
            // 20200120 − 20 gives 20200100.
            images.add(new ImageArchive.Image(market, String.valueOf(20200120 - i), market + " " + i,
                    "Owner " + i, jpeg(new Color(40 * i % 256, 90, 160).getRGB())));
        }
        return serve(images);
    }

    public static ImageArchive serve(List<ImageArchive.Image> images) throws IOException {
        ImageArchive archive = new ImageArchive(images);
        archive.redirectBing();
        return archive;
    }

    /**
     * Lets a shown Snackbar time out and leave. Material's SnackbarManager, shared by the tests of
     * a sandbox, queues a new Snackbar behind a shown one and holds it only weakly, so it could be
     * collected unseen.
     */
    public static void dismissSnackbar(View root) throws Exception {
        // Four seconds outlasts Snackbar's long duration, so a shown Snackbar times out.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        waitFor(() -> root.findViewById(com.google.android.material.R.id.snackbar_text) == null);
    }

    /** Makes the device report a connected Wi-Fi network, or none. */
    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper while the app's threads work, until done is true (at most 20 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline uses the wall clock, because the app's threads run in real time, not on
        // Robolectric's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles first so that results the worker threads posted to the main thread are handled
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Gives the background threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    /**
     * Records the wallpaper set per screen (FLAG_SYSTEM, FLAG_LOCK). Robolectric's own shadow can't
     * load on this android-all (it names a class of a later SDK); use with
     * {@code @Config(shadows = TestSupport.Wallpapers.class)}.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Keyed by the which flag. It is static, so tests clear it themselves.
         */
        public static final Map<Integer, Bitmap> SET = new HashMap<>();

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect hint, boolean backup, int which) {
            // A copy, so later changes to the app's bitmap cannot alter what was recorded.
            SET.put(which, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            // A non-zero wallpaper id, since 0 would mean the set failed.
            return 1;
        }

        @Implementation
        protected int setStream(InputStream stream, Rect hint, boolean backup, int which) {
            SET.put(which, BitmapFactory.decodeStream(stream));
            return 1;
        }
    }
}
