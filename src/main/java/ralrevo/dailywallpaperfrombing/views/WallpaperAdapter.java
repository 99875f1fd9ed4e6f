/*
 * Feeds the fragment's wallpaper list to the RecyclerView, one fragment_wallpaper_list row per
 * WallpaperImage. Every row holder gets the same ItemCallback, so taps on the row buttons report
 * back to the fragment.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.callbacks.ItemCallback;
import ralrevo.dailywallpaperfrombing.models.WallpaperImage;

class WallpaperAdapter extends RecyclerView.Adapter<WallpaperViewHolder> {

    /**
     * This is the same list object the fragment fills and clears; the adapter keeps no copy, so
     * the fragment must notify it after each change.
     */
    private List<WallpaperImage> items;
    private ItemCallback listener;

    WallpaperAdapter(List<WallpaperImage> items, ItemCallback listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {
        // The item is looked up through holder.getAdapterPosition() rather than the position
        // argument, so both must agree when binding.
        holder.bind(items.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_wallpaper_list, viewGroup, false);
        return new WallpaperViewHolder(listener, view);
    }

}
