package ralrevo.dailywallpaperfrombing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ralrevo.dailywallpaperfrombing.models.WallpaperImage;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHelperTest {

    private static final String JSON = "{\"images\":[{\"startdate\":\"20200115\",\"enddate\":\"20200116\","
            + "\"urlbase\":\"/th?id=OHR.Lake\",\"copyright\":\"Blue lake, Norway (© Ann Lee)\"}]}";

    private static WallpaperImage parse(String market) {
        // Passes an empty list and returns the first parsed image.
        return WallpaperHelper.parseWallpapers(new ArrayList<>(), JSON, market).get(0);
    }

    @Test
    public void splitsTitleAndOwnerAndDatesByTheMarketsRule() {
        WallpaperImage image = parse("en-WW");
        assertEquals("Blue lake, Norway", image.title);
        assertEquals("© Ann Lee", image.description);
        // en-WW and en-US show the start date, fr-FR the end date.
        assertTrue(image.date, image.date.contains("15 January 2020"));
        assertTrue(parse("en-US").date.contains("15 January 2020"));
        assertTrue(parse("fr-FR").date.contains("16 January 2020"));
        // Dropping the first nine characters leaves text starting at the colon, which is not valid
        // JSON, so the parser returns null instead of a list.
        assertNull(WallpaperHelper.parseWallpapers(new ArrayList<>(), JSON.substring(9), "en-WW"));
    }
}
