/*
 * On a tap of the floating button, opens a single-choice dialog of locationEntries with the
 * fragment's current locationIndex checked. The choice is handed to LocationChoiceListener, which
 * reaches the fragment and the locations through this object's fields.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import ralrevo.dailywallpaperfrombing.R;

class LocationClickListener implements View.OnClickListener {

    final WallpaperFragment fragment;
    final String[] locations;

    LocationClickListener(WallpaperFragment fragment, String[] locations) {
        this.fragment = fragment;
        this.locations = locations;
    }

    @Override
    public void onClick(View view) {
        // An interstitial is requested before the dialog is built, so every tap on the button
        // starts one ad load, whether or not a market is then chosen.
        fragment.adManager.loadInterstitial(fragment.activity);
        new AlertDialog.Builder(fragment.activity).setTitle(R.string.quickChange)
                .setSingleChoiceItems(R.array.locationEntries, fragment.locationIndex, new LocationChoiceListener(this))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
