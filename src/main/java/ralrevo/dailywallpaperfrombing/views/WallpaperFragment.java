/*
 * Lists daily wallpapers for a chosen market and lets the user save one or set it as the
 * wallpaper. loadWallpapers clears the shared items list and starts a BingImageFetcher;
 * handleResponse parses the answer into that list, and the WallpaperAdapter renders it. Row taps
 * arrive at onDownloadClicked or onSetAsWallpaperClicked. Saving goes through WallpaperDownloader.
 * Applying goes through an optional screen dialog, then DownloadWallpaperTask, then onResult, and
 * finally a worker thread that posts downloadCallback back through handler. selectedItem,
 * loadingFrame and pendingAction carry state between these steps, so a tap must set them before
 * its asynchronous parts run.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.renderscript.RenderScript;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.callbacks.DownloadListener;
import ralrevo.dailywallpaperfrombing.callbacks.ItemCallback;
import ralrevo.dailywallpaperfrombing.callbacks.ResponseHandler;
import ralrevo.dailywallpaperfrombing.models.BooleanHolder;
import ralrevo.dailywallpaperfrombing.models.DownloadResult;
import ralrevo.dailywallpaperfrombing.models.Market;
import ralrevo.dailywallpaperfrombing.models.WallpaperImage;
import ralrevo.dailywallpaperfrombing.utils.AdManager;
import ralrevo.dailywallpaperfrombing.utils.BingImageFetcher;
import ralrevo.dailywallpaperfrombing.utils.DownloadWallpaperTask;
import ralrevo.dailywallpaperfrombing.utils.NetworkUtils;
import ralrevo.dailywallpaperfrombing.utils.PermissionManager;
import ralrevo.dailywallpaperfrombing.utils.WallpaperDownloader;
import ralrevo.dailywallpaperfrombing.utils.WallpaperHelper;

public class WallpaperFragment extends Fragment implements ResponseHandler, DownloadListener, ItemCallback, View.OnClickListener {

    /**
     * recyclerView, fab and items are package-visible because LocationChoiceListener changes them
     * directly; items is also the list the adapter renders.
     */
    RecyclerView recyclerView;
    FloatingActionButton fab;
    List<WallpaperImage> items = new ArrayList<>();

    /**
     * Bound to the looper of the thread that constructs the fragment. The wallpaper worker posts
     * downloadCallback through it, so the snackbar and overlay are updated on that thread.
     */
    private final Handler handler = new Handler();
    private WallpaperAdapter adapter;
    private ProgressBar progressBar;
    private View errorView;
    private SharedPreferences prefs;
    /**
     * The row chosen by the last download or set-as-wallpaper tap. Permission results, the screen
     * dialog and the download task all read this field later instead of a position.
     */
    private WallpaperImage selectedItem;

    Activity activity;
    private WallpaperDownloader downloader;
    private WallpaperManager wallpaperManager;
    private FrameLayout loadingFrame;
    private PermissionManager permissionHelper;
    private RenderScript renderScript;

    AdManager adManager = AdManager.getInstance();

    /**
     * Records which action resumes after the write-permission request: 1 saves the image, 2 opens
     * the set-as-wallpaper path. Other values do nothing in onRequestPermissionsResult.
     */
    private int pendingAction = 0;

    /**
     * locationIndex is the position of locationKey in R.array.locationValues. It is the
     * preselected entry of the market dialog and also picks the button icon.
     */
    int locationIndex = 0;
    String locationKey = null;

    static WallpaperFragment newInstance() {
        return new WallpaperFragment();
    }

    /**
     * The worker sets the value and then posts this runnable. The isAdded and activity checks skip
     * UI work if the fragment has left its activity while the wallpaper was being applied.
     */
    private final BooleanHolder downloadCallback = new BooleanHolder() {
        @Override
        public void run() {
            if (isAdded() && activity != null) {
                showResultSnackbar(getValue());
            }
        }
    };

    private void setupLocationPicker() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides the button on a downward scroll while it is visible; every other scroll
                // callback calls show.
                if (dy > 0 && fab.isShown())
                    fab.hide();
                else
                    fab.show();
            }
        });

        String[] locations = getResources().getStringArray(R.array.locationValues);
        // indexOf gives the key's position in locationValues, for example 0 when locationKey
        // equals the first entry. The same index then selects the icon from locationPictures.
        locationIndex = Arrays.asList(locations).indexOf(locationKey);

        TypedArray array = getResources().obtainTypedArray(R.array.locationPictures);
        fab.setImageResource(array.getResourceId(locationIndex, -1));
        array.recycle();
        // The listener receives this same locations array, so an index chosen in the dialog maps
        // back to a key from this array.
        fab.setOnClickListener(new LocationClickListener(this, locations));
    }

    private void showSetAsWallpaperDialog() {
        // Home and lock screens can only be targeted separately from Android N onward, so on
        // earlier versions the dialog is skipped and the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Market serves here only as a text-and-icon pair. The dialog position 0, 1 or 2
            // becomes selectedItem.screen, which the switch cases in applyWallpaper match.
            Market[] items = new Market[]{
                    new Market(getString(R.string.homescreen), R.drawable.ic_add_to_home_screen_24px),
                    new Market(getString(R.string.lockscreen), R.drawable.ic_phonelink_lock_24px),
                    new Market(getString(R.string.bothHomeAndLock), R.drawable.ic_mobile_friendly_24px)
            };

            new AlertDialog.Builder(activity).setTitle(getString(R.string.setAsWallpaper) + " :")
                    .setAdapter(new ChoiceAdapter(activity, items), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The chosen screen is read later on the worker thread.
                            selectedItem.screen = item;
                            downloadSelectedWallpaper();
                        }
                    }).show();

        } else {
            downloadSelectedWallpaper();
        }
    }

    /**
     * Package-visible for LocationChoiceListener. It does nothing until onCreateView has found all
     * four views, so it can be called before the view exists.
     */
    final void showLoading() {
        if (progressBar == null || recyclerView == null || errorView == null || fab == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        fab.hide();
    }

    private void showContent() {
        if (progressBar == null || recyclerView == null || errorView == null || fab == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        fab.show();
    }

    private void saveSelectedWallpaper() {
        if (downloader == null) {
            // Created lazily on the first save and reused afterwards. It needs main_content from
            // the activity, so the activity's layout must already be set.
            downloader = new WallpaperDownloader(activity, true, activity.findViewById(R.id.main_content));
        }
        // Saving and applying read different preference keys, each defaulting to 1920x1080. Both
        // overwrite the 640x480 resolution that the row preview set on the same object.
        selectedItem.setResolution(prefs.getString("orientationDownloaded", "1920x1080"));
        downloader.download(selectedItem);
    }

    private void downloadSelectedWallpaper() {
        // The overlay is the one of the tapped row, stored by onSetAsWallpaperClicked; it is hidden again
        // by the result paths.
        loadingFrame.setVisibility(View.VISIBLE);
        selectedItem.setResolution(prefs.getString("orientationSetAsWallpaper", "1920x1080"));
        // Glide is given the application context, so the download is tied to the application
        // rather than to this fragment's view. The result comes back through onResult.
        new DownloadWallpaperTask(this, Glide.with(activity.getApplicationContext())).execute(selectedItem.url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is assigned here and again in onCreate, because loadWallpapers, the dialogs and
        // the listeners all use it from onCreateView on.
        activity = getActivity();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.retry) {
            loadWallpapers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // prefs must exist before onCreateView, which reads the location key from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        errorView = view.findViewById(R.id.error_fragment_wallpaper);
        Button retryBtn = errorView.findViewById(R.id.retry);
        retryBtn.setOnClickListener(this);

        // locationKey must be read before setupLocationPicker, which looks up its index and icon.
        locationKey = prefs.getString("location", "en-WW");
        fab = view.findViewById(R.id.fab);

        this.setupLocationPicker();

        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            // The adapter holds items by reference. When the RecyclerView exists, the clear right
            // after empties any list left from an earlier view, so the check below finds it empty
            // and starts a fresh load.
            adapter = new WallpaperAdapter(items, this);
            items.clear();
            adapter.notifyDataSetChanged();
            adapter.notifyItemRangeChanged(0, items.size());
            recyclerView.setAdapter(adapter);
        }

        if (items != null && !items.isEmpty()) {
            this.showContent();
        } else {
            // We do not have already any results included into this view, we need to create some
            loadWallpapers();
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted result resumes the action stored by requestWritePermission; a denial
        // leaves pendingAction unused.
        if (permissionHelper.handlePermissionResult(requestCode, grantResults)) {
            switch (pendingAction) {
                case 1:
                    saveSelectedWallpaper();
                    break;
                case 2:
                    showSetAsWallpaperDialog();
                    break;
            }
        }
    }

    private void showError(String error) {
        if (progressBar == null || recyclerView == null || errorView == null || fab == null || adapter == null) {
            return;
        }
        // The floating button stays visible on error, so the market can still be changed from the
        // error screen.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        fab.show();
        errorView.setVisibility(View.VISIBLE);
        TextView txtview = errorView.findViewById(R.id.wallpaper_error_text);
        txtview.setText(error);
    }

    @Override
    public boolean handleResponse(String response) {
        if (isAdded() && activity != null) {
            if (response != null) {
                showContent();

                // The parser fills the list the adapter holds, and returns null for a malformed
                // answer; items keeps that list, so a retry can clear and reload it.
                if (WallpaperHelper.parseWallpapers(items, response, locationKey) == null) {
                    showError(getString(R.string.errorHttpGet));
                    Log.e("WallpaperFragment", "Response is not null but invalid.");
                    return false;
                }

                adapter.notifyDataSetChanged();
                adapter.notifyItemRangeChanged(0, items.size());

                // fetch the older wallpapers just to have minimum 14 of them
                if (items.size() == 7) {
                    // The fetch receives 14 and the current count as its last two arguments. The
                    // condition is exactly 7, so a today-only load of one image never triggers
                    // this second fetch.
                    new BingImageFetcher(this, locationKey, 14, items.size()).execute();
                }

                return true;

            } else {
                showError(getString(R.string.errorHttpGet));
                Log.e("WallpaperFragment", "Response is null, cannot retrieve pictures.");
            }
        }

        return false;
    }

    void loadWallpapers() {
        // Without a network, the error view is shown and the current list is left untouched.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showError(getString(R.string.noNetwork));
            return;
        }
        if (items != null) {
            items.clear();
        }
        adapter.notifyDataSetChanged();
        adapter.notifyItemRangeChanged(0, items.size());
        this.showLoading();

        boolean today = prefs.getBoolean("today", false);
        // The today preference limits the request to one image; otherwise seven are requested,
        // starting at offset 0.
        int nb = today ? 1 : 7;

        new BingImageFetcher(this, locationKey, nb, 0).execute();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private Boolean requestWritePermission(final int action) {
        // Stored before the check, so that a grant arriving later in onRequestPermissionsResult
        // can resume the right action.
        pendingAction = action;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper == null) {
                permissionHelper = new PermissionManager(null, this);
            }
            permissionHelper.setEnabled(true);
            permissionHelper.configureSnackbar(
                    activity.findViewById(R.id.main_content),
                    getString(R.string.writePermission),
                    getString(R.string.writePermissionError),
                    Snackbar.LENGTH_LONG,
                    getString(R.string.grant)
            );

            // A false result means the action waits for onRequestPermissionsResult. The callers
            // return at once in that case.
            return permissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        }

        // Below Android M, permissions are granted at install time, so the action proceeds
        // immediately.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void applyWallpaper(final DownloadResult downloadResult)
    {
        // Read now, as another row may be selected while the worker runs.
        final int screen = selectedItem.screen;
        // Decoding, filtering and setting the wallpaper run on a plain thread, off the main
        // thread. The outcome reaches the views through downloadCallback, which is posted on
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first file in the download result is used.
                Map.Entry<String, File> entry = downloadResult.files.entrySet().iterator().next();
                File inExternal = entry.getValue();
                // Kept outside the try so that a failure can close what was opened.
                InputStream ins = null;
                InputStream insLock = null;
                try {
                    Bitmap bitmap = null;
                    // When blur or darken is enabled, the image is decoded into a Bitmap and
                    // modified. Otherwise the file is streamed to WallpaperManager unchanged.
                    if (prefs.getInt("darkenWallpaper",0) >0 || prefs.getInt("blurWallpaper",0) >0) {
                        if (prefs.getInt("blurWallpaper",0) >0) {
                            if (renderScript == null) {
                                renderScript = RenderScript.create(activity);
                            }
                            // blur is shared between home & lock
                            bitmap = WallpaperHelper.blurBitmap(BitmapFactory.decodeFile(inExternal.getAbsolutePath()), renderScript, getContext());
                        }
                        // Darkening works on the blurred bitmap when blur ran, so with both
                        // settings on, the order is blur first and then darken.
                        if (prefs.getInt("darkenWallpaper",0) >0) {
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeFile(inExternal.getAbsolutePath());
                            }
                            bitmap = WallpaperHelper.darkenBitmap(bitmap, getContext());
                        }
                        // A decode failure reports the failure, which hides the loading overlay.
                        if (bitmap == null) {
                            downloadCallback.setValue(false);
                            Log.d("WallpaperFragment", "Bitmap seems to be corrupted, try again.");
                            handler.post(downloadCallback);
                            return;
                        }
                    } else {
                        // no manipulation, just need inputstream of original image
                        ins = new URL("file://" + inExternal.getAbsolutePath()).openStream();
                        if (ins == null) {
                            // downloaded inputstream seems to be corrupted, try again.
                            downloadCallback.setValue(false);
                            Log.d("WallpaperFragment", "Ins seems to be corrupted, try again.");
                            return;
                        }
                    }

                    switch (screen) {
                        case 2: // setAsWallpaper with lock & home screen
                            if (bitmap != null) {
                                // A null crop hint uses the whole image, and the same bitmap is
                                // set for the home screen and then the lock screen.
                                wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                            } else {
                                wallpaperManager.setStream(ins, null, true, WallpaperManager.FLAG_SYSTEM);
                                // ins for lock is not possible anymore, get again a new one ...
                                insLock = new URL("file://" + inExternal.getAbsolutePath()).openStream();
                                if (insLock == null) {
                                    // downloaded inputstream seems to be corrupted, try again.
                                    Log.d("WallpaperFragment", "Inslock seems to be corrupted, try again.");
                                    break;
                                }
                                wallpaperManager.setStream(insLock, null, true, WallpaperManager.FLAG_LOCK);
                                insLock.close();
                            }
                            break;
                        case 1: // setAsLockScreen on N+
                            if (bitmap != null) {
                                wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                            } else {
                                wallpaperManager.setStream(ins, null, true, WallpaperManager.FLAG_LOCK);
                            }
                            break;
                        case 0: // setAsWallpaper on < N & setAsHomeScreen on N+
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                if (bitmap != null) {
                                    wallpaperManager.setBitmap(bitmap);
                                } else {
                                    wallpaperManager.setStream(ins);
                                }
                            } else {
                                if (bitmap != null) {
                                    wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                } else {
                                    wallpaperManager.setStream(ins, null, true, WallpaperManager.FLAG_SYSTEM);
                                }
                            }
                            break;
                    }

                    // On the success path, the bitmap is recycled, the stream is closed and the
                    // downloaded file is deleted before true is recorded.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    if (ins != null) {
                        ins.close();
                    }

                    if (!inExternal.delete()) {
                        Log.d("WallpaperFragment", "Cannot remove file ?");
                    }

                    downloadCallback.setValue(true);

                } catch (IOException e) {
                    // downloaded file seems to be corrupted for whatever reason, try again
                    downloadCallback.setValue(false);
                    Log.e("WallpaperFragment", "File seems to be corrupted, try again.", e);
                    try {
                        if (ins != null) ins.close();
                        if (insLock != null) insLock.close();
                    } catch (IOException ignored) { }
                }
                // Posted after both the success path and the IOException path, so the overlay is
                // hidden and a snackbar is shown in either case.
                handler.post(downloadCallback);
            }
        }).start();
    }

    @Override
    public void onDownloadClicked(Integer position) {
        // selectedItem is set before the network and permission checks, so that a later permission
        // grant saves this same row.
        selectedItem = items.get(position);

        if (NetworkUtils.checkNetworkOrToast(activity, true)) {
            return;
        }

        adManager.loadInterstitial(activity);

        if (!requestWritePermission(1)) {
            // go through onRequestPermissionsResult, so implementation is done
            return;
        }

        saveSelectedWallpaper();
    }

    @Override
    public void onSetAsWallpaperClicked(Integer position, FrameLayout loading) {
        // The tapped row's overlay is kept so that downloadSelectedWallpaper and the result paths
        // show and hide the overlay of the right row.
        loadingFrame = loading;

        selectedItem = items.get(position);

        // SET_WALLPAPER is only checked here. If it is missing, a snackbar is shown and nothing
        // else happens.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED) {
            Snackbar.make((activity.findViewById(R.id.main_content)), getString(R.string.noWallpaperPermission), Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (NetworkUtils.checkNetworkOrToast(activity, true)) {
            return;
        }

        adManager.loadInterstitial(activity);

        // Applying also needs write access to storage. It is checked with pendingAction 2, so a
        // later grant reopens the screen dialog.
        if (!requestWritePermission(2)) {
            return;
        }

        showSetAsWallpaperDialog();
    }

    /**
     * Both outcomes hide the tapped row's overlay; only the message differs.
     */
    private void showResultSnackbar(Boolean done) {
        if (done) {
            loadingFrame.setVisibility(View.GONE);
            Snackbar.make((activity.findViewById(R.id.main_content)), getString(R.string.successSetAsWallpaper), Snackbar.LENGTH_SHORT).show();
        } else {
            loadingFrame.setVisibility(View.GONE);
            Snackbar.make((activity.findViewById(R.id.main_content)), getString(R.string.failedSetAsWallpaper), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onResult(DownloadResult result) {
        if (isAdded() && activity != null) {
            // An empty error list means the file is ready. WallpaperManager is fetched on first
            // use and kept for later applies.
            if (result.errors.size() == 0){
                if (wallpaperManager == null) {
                    wallpaperManager = WallpaperManager.getInstance(activity.getApplicationContext());
                }
                applyWallpaper(result);
                return true;
            } else {
                // On download errors the overlay is hidden here, because no worker thread is
                // started to do it.
                Snackbar.make((activity.findViewById(R.id.main_content)), getString(R.string.failedSetAsWallpaper), Snackbar.LENGTH_SHORT).show();
                loadingFrame.setVisibility(View.GONE);
            }
        }

        return false;
    }

}
