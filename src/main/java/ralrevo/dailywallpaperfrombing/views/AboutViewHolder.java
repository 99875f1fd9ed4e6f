/*
 * Holds the title, icon and description views of one about row and fills them from a Choice in
 * bind. It is also the row's click listener, turning a click into one WallpaperCallbacks method
 * chosen by the row's adapter position.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.callbacks.WallpaperCallbacks;
import ralrevo.dailywallpaperfrombing.models.Choice;

public class AboutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private WallpaperCallbacks listener;
    private TextView titleView;
    private ImageView iconView;
    private TextView descriptionView;

    AboutViewHolder(View itemView, WallpaperCallbacks listener) {
        super(itemView);

        this.listener = listener;
        titleView = itemView.findViewById(R.id.title_about_recycler_view);
        iconView = itemView.findViewById(R.id.icon_about);
        descriptionView = itemView.findViewById(R.id.desc_about_recycler_view);

        // Clicks anywhere on the row reach onClick.
        itemView.setOnClickListener(this);
    }

    void bind(Choice choice) {
        titleView.setText(choice.label);
        descriptionView.setText(choice.value);
        iconView.setImageResource(choice.icon);
    }

    @Override
    public void onClick(View v) {
        // Positions follow the order of the list built in AboutFragment.populateAboutList. Any
        // other value, including -1 when the holder has no position, falls through to default and
        // does nothing.
        switch (getAdapterPosition()) {
            case 0:
                listener.onContact();
                break;
            case 1:
                listener.onShare();
                break;
            case 2:
                listener.onSupport();
                break;
            case 3:
                listener.onRate();
                break;
            case 4:
                listener.onReplayIntro();
                break;
            default:
                break;
        }
    }
}
