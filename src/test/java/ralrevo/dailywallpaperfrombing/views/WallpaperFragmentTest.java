/*
 * Checks the wallpaper list of MainActivity against a local image archive. It covers the text of
 * the rows, the error view for no network and for an unparsable answer together with its retry
 * button, and switching the market from the floating button's dialog. Each test starts its own
 * archive, and the After method stops it only if one was started.
 */
package ralrevo.dailywallpaperfrombing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import bing.ImageArchive;
import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFragmentTest {

    private ImageArchive archive;

    @After
    public void stopArchive() {
        // Guarded, since a test that fails before serving leaves archive null.
        if (archive != null) archive.stop();
    }

    @Test
    public void browseListsFourteenWallpapersOfTheMarket() throws Exception {
        archive = TestSupport.serve("en-WW", 14);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Needs both the full count and a laid-out row before reading the first row's views.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getChildCount() > 0);
        View first = list.getChildAt(0);
        assertEquals("en-WW 0", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("© Owner 0", ((TextView) first.findViewById(R.id.copyright)).getText().toString());
        // The date text contains the formatted day of the first image.
        assertTrue(((TextView) first.findViewById(R.id.date)).getText().toString().contains("20 January 2020"));
    }

    @Test
    public void noNetworkAndBadAnswerShowTheErrorViewAndRetryReloads() throws Exception {
        archive = TestSupport.serve("en-WW", 14);
        // A second server on any free loopback port answers every path with a truncated JSON body.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", exchange -> {
            byte[] body = "{oops".getBytes(StandardCharsets.UTF_8);
            // The declared length matches the body exactly, so the response is complete and only
            // its content is bad.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        try {
            // Offline before the activity starts, so the first load shows the no-network error at
            // once.
            TestSupport.network(false);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View error = activity.findViewById(R.id.error_fragment_wallpaper);
            TextView text = activity.findViewById(R.id.wallpaper_error_text);
            Button retry = activity.findViewById(R.id.retry);
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(activity.getString(R.string.noNetwork), text.getText().toString());

            TestSupport.network(true);
            // The port property is set to the bad server's port, so the retry is expected to get
            // the broken answer, which shows errorHttpGet.
            System.setProperty("bing.archive.port", String.valueOf(bad.getAddress().getPort()));
            retry.performClick();
            TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE
                    && text.getText().toString().equals(activity.getString(R.string.errorHttpGet)));

            // After this the next retry is expected to reach the good archive, which fills the
            // list and hides the error view.
            archive.redirectBing();
            retry.performClick();
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getChildCount() > 0);
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            // Stopped in finally with no delay, so a failed assertion does not leave the port
            // open.
            bad.stop(0);
        }
    }

    @Test
    public void choosingAMarketReloadsItsWallpapersAndChangesTheButton() throws Exception {
        List<ImageArchive.Image> images = new ArrayList<>();
        for (String market : new String[] {"en-WW", "fr-FR"}) {
            // One image for each market, both on the same day, so only the title tells them apart.
            images.add(new ImageArchive.Image(market, "20200120", market + " 0", "Owner", TestSupport.jpeg(0x2050a0)));
        }
        archive = TestSupport.serve(images);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Only the en-WW image is shown at first.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        fab.performClick();
        // Item 6 of the market dialog is expected to be fr-FR; the list then shows that market's
        // image and the button takes its flag drawable.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        TestSupport.waitFor(() -> list.getChildCount() == 1 && "fr-FR 0".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString()));
        assertEquals(R.drawable.market_fr, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }
}
