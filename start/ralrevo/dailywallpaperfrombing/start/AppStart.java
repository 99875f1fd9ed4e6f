package ralrevo.dailywallpaperfrombing.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bing.ImageArchive;
import ralrevo.dailywallpaperfrombing.R;

/**
 * Starts the app in Robolectric the way Android does (the start command: `bash build.sh start
 * [Activity]`, see README): Robolectric creates MyApplication from the manifest; Bing's image
 * archive is served by the stand-in from stubs/bing/samples, on a connected Wi-Fi network; the
 * launcher activity that the manifest names (or the activity class named by -Dstart.activity) goes
 * through its lifecycle; once the wallpapers have loaded, the window is written to
 * target/start-screenshot.png and the texts on screen are printed. Not a test of the suite: it
 * only starts the app, on a 1080x1920 phone screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /** The archive's sample images: file in stubs/bing/samples, day, title, copyright owner. */
    private static final String[][] SAMPLES = {
            {"dunes.jpg", "20240315", "Dunes at noon", "Sample Studio/Stand-in Images"},
            {"lake.jpg", "20240314", "A blue lake in spring", "Lake Photos/Stand-in Images"},
            {"hills.jpg", "20240313", "Green hills", "Sample Studio/Stand-in Images"},
            {"night.jpg", "20240312", "Crescent moon over the ridge", "Night Skies/Stand-in Images"},
    };

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The working directory is the project root; the samples and the screenshot are found
        // relative to it.
        File project = new File(System.getProperty("user.dir"));

        List<ImageArchive.Image> images = new ArrayList<>();
        for (String[] sample : SAMPLES) {
            byte[] jpeg = Files.readAllBytes(new File(project, "stubs/bing/samples/" + sample[0]).toPath());
            images.add(new ImageArchive.Image(null, sample[1], sample[2], sample[3], jpeg));
        }
        ImageArchive archive = new ImageArchive(images);
        // From here the app's requests to Bing are answered by this archive.
        archive.redirectBing();

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network, which NetworkUtils counts as available; Ethernet would not
        // pass.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));

        // The launcher activity of the manifest, or the declared activity named by start.activity.
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // The manifest's launcher activity; with none, intent is null and this throws.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            name = intent.getComponent().getClassName();
        } else {
            // A leading dot is relative to the package, as in the manifest: ".views.MainActivity"
            // becomes "ralrevo.dailywallpaperfrombing.views.MainActivity".
            if (name.startsWith(".")) {
                name = app.getPackageName() + name;
            }
            ComponentName component = new ComponentName(app.getPackageName(), name);
            app.getPackageManager().getActivityInfo(component, 0); // not declared: NameNotFoundException
            intent = new Intent(Intent.ACTION_MAIN).setComponent(component);
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(name).asSubclass(Activity.class);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity: " + name);

        // setup() runs create, start, postCreate, resume and makes the window visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        Activity activity = controller.get();
        View decor = activity.getWindow().getDecorView();

        // The list comes from an AsyncTask and the previews from Glide, both on threads of their
        // own that post back to the main looper: run it until the rows and their previews are in.
        int rows = 0;
        // At most 150 rounds of 100 ms, so 15 s. The looper's clock advances and real time passes
        // so the background threads progress; rows keeps the last count.
        for (int i = 0; i < 150 && (rows = loadedRows(decor)) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        RecyclerView list = decor.findViewById(R.id.recyclerView);
        System.out.println(rows > 0 ? "Wallpapers loaded: " + list.getAdapter().getItemCount()
                + " in the list, " + rows + " rows on screen" : "No wallpaper rows loaded within 15 s");

        File screenshot = new File(project, "target/start-screenshot.png");
        // Without a layout pass the window is 0 wide; 1080x1920 is 360x640 dp at xxhdpi, three
        // pixels per dp.
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        // Two frames a second apart, as a screen shows them: the previews fade in (Glide's
        // cross-fade) from the first frame drawn.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears the first frame so the second is not drawn over it.
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

        System.out.println("Texts on screen:");
        printTexts(decor);

        // The activities the app started itself, e.g. its intro on a first start (Android would
        // show it on top; this screenshot is of the started activity).
        Intent started;
        // Drains every activity the app started, in order.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("The app started: " + started.getComponent().getClassName());
        }
        // When no wallpaper has loaded, the errors logged tell why.
        if (rows == 0) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Log.ERROR and above, so ASSERT entries are printed as well.
                if (item.type >= Log.ERROR) {
                    System.out.println("Error logged: " + item.tag + ": " + item.msg
                            + (item.throwable != null ? " (" + item.throwable + ")" : ""));
                }
            }
        }

        // Ends the activity's lifecycle before the archive stops, so no request is left pending
        // against it.
        controller.pause().stop().destroy();
        archive.stop();
    }

    /** The number of rows of the wallpaper list once none is still loading its preview, else 0. */
    private static int loadedRows(View decor) {
        RecyclerView list = decor.findViewById(R.id.recyclerView);
        // A missing or hidden list counts as not loaded, so the wait goes on.
        if (list == null || !list.isShown()) {
            return 0;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View loading = list.getChildAt(i).findViewById(R.id.loadingWallpaper);
            // One row still showing its spinner means previews are still loading.
            if (loading != null && loading.isShown()) {
                return 0;
            }
        }
        return list.getChildCount();
    }

    private static void printTexts(View view) {
        // Hidden or off-screen views are skipped together with all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
