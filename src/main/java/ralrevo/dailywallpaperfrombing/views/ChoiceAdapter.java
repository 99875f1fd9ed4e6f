/*
 * Backs the single-choice dialog of wallpaper targets. For each position, getView inflates a
 * dialog_choice_screen row, or reuses a recycled one through the holder kept in its tag, and fills
 * that row's text and icon from the Market at that position.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.models.Market;

/**
 * Each row pairs a Market's code (shown as text) with its icon (a drawable resource id) from the
 * array passed in.
 */
class ChoiceAdapter extends ArrayAdapter<Market> {

    private Context context;
    /**
     * getView reads rows straight from this array by position rather than through getItem, so it
     * must hold the same elements, in the same order, that the superclass was given.
     */
    private Market[] dataSource;

    ChoiceAdapter(Context context, Market[] choices) {
        super(context, R.layout.dialog_choice_screen, choices);
        this.context = context;
        this.dataSource = choices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            ChoiceViewHolder holder;
            // A fresh row is inflated once, and its two child views are looked up and cached in a
            // holder stored as the row's tag. When the list hands back a recycled row, the holder
            // comes from the tag and findViewById is skipped.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_choice_screen, null);
                holder = new ChoiceViewHolder();
                holder.icon = convertView.findViewById(R.id.icon_dialog);
                holder.text = convertView.findViewById(R.id.text_dialog);
                convertView.setTag(holder);
            } else {
                holder = (ChoiceViewHolder) convertView.getTag();
            }

            holder.text.setText(dataSource[position].code);
            holder.icon.setImageResource(dataSource[position].icon);
        }

        return convertView;
    }

    private class ChoiceViewHolder {
        TextView text;
        ImageView icon;
    }

}
