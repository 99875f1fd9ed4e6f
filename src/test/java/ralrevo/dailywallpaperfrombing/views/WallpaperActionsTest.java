/*
 * Exercises the download and set-as-wallpaper buttons of the first row in the wallpaper list.
 * Native graphics decode real bitmaps, and TestSupport.Wallpapers is installed as a shadow whose
 * static SET map keeps the bitmap set for each screen flag. Permissions start ungranted, so a
 * download first passes through a snackbar asking for storage and an answered permission request,
 * and setting a wallpaper first shows a missing-permission snackbar. Messages are checked by
 * searching the decor view for a snackbar text view that holds the expected string.
 */
package ralrevo.dailywallpaperfrombing.views;

import static android.Manifest.permission.SET_WALLPAPER;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import bing.ImageArchive;
import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestSupport.Wallpapers.class)
public class WallpaperActionsTest {

    private ImageArchive archive;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void showList() throws Exception {
        // SET is static and would keep bitmaps from an earlier test, so it is emptied first.
        TestSupport.Wallpapers.SET.clear();
        archive = TestSupport.serve("en-WW", 14);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // Waits until at least one row is laid out, since every action clicks row 0.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
    }

    @After
    public void stopArchive() throws Exception {
        archive.stop();
        TestSupport.dismissSnackbar(activity.getWindow().getDecorView());
    }

    private void click(int button) {
        list.getChildAt(0).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(int text) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Matching on snackbar_text ignores other views that happen to show the same string.
        return found.stream().anyMatch(v -> v.getId() == com.google.android.material.R.id.snackbar_text);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private PermissionsRequest askForStorage() throws Exception {
        // Without the permission, the click shows the rationale snackbar, and its action requests
        // WRITE_EXTERNAL_STORAGE.
        click(R.id.download);
        TestSupport.waitFor(() -> shows(R.string.writePermission));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestSupport.dismissSnackbar(activity.getWindow().getDecorView());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Nothing is queued while the request is unanswered.
        assertEquals(0, downloads().getRequestCount());
        return request;
    }

    private void answer(PermissionsRequest request, int result) {
        // Delivers the answer as the system would, using the request code of the recorded request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void downloadAsksForStorageThenSavesIntoTheAppsPictures() throws Exception {
        // orientationDownloaded picks the size suffix of the image URL, which is checked as
        // _1366x768.jpg.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("orientationDownloaded", "1366x768").apply();
        PermissionsRequest request = askForStorage();
        // Both the granted state and the answer are set, as they are together on a device.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answer(request, PackageManager.PERMISSION_GRANTED);
        ShadowDownloadManager.ShadowRequest saved = shadowOf(downloads().getRequest(0));
        assertTrue(saved.getUri().toString().endsWith("_1366x768.jpg"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Bing Daily Wallpaper/en-WW 0.jpg"), new File(saved.getDestination().getPath()));
        TestSupport.waitFor(() -> shows(R.string.downloadInProgress));
    }

    @Test
    public void deniedStorageSavesNothing() throws Exception {
        // A denied answer shows the error snackbar and queues no download.
        answer(askForStorage(), PackageManager.PERMISSION_DENIED);
        TestSupport.waitFor(() -> shows(R.string.writePermissionError));
        assertEquals(0, downloads().getRequestCount());
    }

    /**
     * Grants both permissions, picks item screen in the dialog, waits for the success snackbar and
     * returns the bitmap stored for that screen. Item 1 reads FLAG_LOCK, and items 0 and 2 read
     * FLAG_SYSTEM.
     */
    private Bitmap setAsWallpaper(int screen) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(SET_WALLPAPER, WRITE_EXTERNAL_STORAGE);
        click(R.id.setaswallpaper);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, screen, screen);
        TestSupport.waitFor(() -> shows(R.string.successSetAsWallpaper));
        return TestSupport.Wallpapers.SET.get(screen == 1 ? FLAG_LOCK : FLAG_SYSTEM);
    }

    @Test
    public void setAsWallpaperNeedsThePermissionThenSetsTheChosenScreen() throws Exception {
        click(R.id.setaswallpaper);
        TestSupport.waitFor(() -> shows(R.string.noWallpaperPermission));
        TestSupport.dismissSnackbar(activity.getWindow().getDecorView());
        // Once permitted, item 0 sets a 64-pixel-wide bitmap on the home screen only.
        assertEquals(64, setAsWallpaper(0).getWidth());
        assertEquals(Set.of(FLAG_SYSTEM), TestSupport.Wallpapers.SET.keySet());
    }

    @Test
    public void blurAndDarkenChangeTheWallpaperOfBothScreens() throws Exception {
        // Both effects at 100 change the pixels that are read next to the boundary below.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("blurWallpaper", 100).putInt("darkenWallpaper", 100).apply();
        Bitmap set = setAsWallpaper(2);
        assertEquals(Set.of(FLAG_SYSTEM, FLAG_LOCK), TestSupport.Wallpapers.SET.keySet());
        // The served image has no red left of x = 32 and is white right of it.
        assertTrue(Color.red(set.getPixel(31, 18)) > 20);
        int darkened = Color.red(set.getPixel(63, 18));
        // White at the right edge, after darkening, ends with red between 80 and 130 of 255.
        assertTrue(darkened > 80 && darkened < 130);
    }
}
