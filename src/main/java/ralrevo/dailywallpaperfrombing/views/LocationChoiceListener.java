/*
 * Handles a pick in the market dialog. When wallpapers are already listed, it switches the
 * fragment to the chosen location, scrolls to the top, reloads, and updates the floating button's
 * icon; the dialog is dismissed in every case.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.content.DialogInterface;
import android.content.res.TypedArray;

import ralrevo.dailywallpaperfrombing.R;

class LocationChoiceListener implements DialogInterface.OnClickListener {

    final LocationClickListener clickListener;

    LocationChoiceListener(LocationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!clickListener.fragment.items.isEmpty()) {
            clickListener.fragment.showLoading();
            clickListener.fragment.recyclerView.scrollToPosition(0);
            // The index which selects from both the locations array and the locationPictures
            // array, so the two resources must list the markets in the same order.
            clickListener.fragment.locationKey = clickListener.locations[which];
            clickListener.fragment.loadWallpapers();
            TypedArray a = clickListener.fragment.getResources().obtainTypedArray(R.array.locationPictures);
            clickListener.fragment.fab.setImageResource(a.getResourceId(which, -1));
            a.recycle();
            clickListener.fragment.locationIndex = which;
        }
        dialog.dismiss();
    }

}
