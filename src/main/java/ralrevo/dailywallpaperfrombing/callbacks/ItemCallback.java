package ralrevo.dailywallpaperfrombing.callbacks;

import android.widget.FrameLayout;

/**
 * Reports selection and view binding of an item given by its index.
 */
public interface ItemCallback {
    void onItemSelected(Integer item);
    void onItemViewBound(Integer item, FrameLayout view);
}
