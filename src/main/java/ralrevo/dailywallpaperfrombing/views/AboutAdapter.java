/*
 * Shows a fixed list of Choice rows in a RecyclerView. Each row is inflated from the about_list
 * layout and wrapped in an AboutViewHolder that shares one WallpaperCallbacks listener. The holder
 * is then filled from the Choice at its adapter position, and the list and listener are kept as
 * given and never changed here.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.callbacks.WallpaperCallbacks;
import ralrevo.dailywallpaperfrombing.models.Choice;

public class AboutAdapter extends RecyclerView.Adapter<AboutViewHolder> {

    private ArrayList<Choice> items;
    private WallpaperCallbacks listener;

    AboutAdapter(ArrayList<Choice> items, WallpaperCallbacks listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AboutViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        holder.bind(items.get(pos));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.about_list, parent, false);
        return new AboutViewHolder(view, listener);
    }

}
