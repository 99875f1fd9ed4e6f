package ralrevo.dailywallpaperfrombing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bing.ImageArchive;
import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFragmentTest {

    private ImageArchive archive;

    @After
    public void stopArchive() {
        if (archive != null) archive.stop();
    }

    @Test
    public void browseListsFourteenWallpapersOfTheMarket() throws Exception {
        archive = TestSupport.serve("en-WW", 14);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getChildCount() > 0);
        View first = list.getChildAt(0);
        assertEquals("en-WW 0", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("© Owner 0", ((TextView) first.findViewById(R.id.copyright)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.date)).getText().toString().contains("20 January 2020"));
    }
}
