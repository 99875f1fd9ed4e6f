/*
 * Wraps a single layout resource in a fragment: newInstance stores the id in the arguments bundle,
 * onCreate reads it back into a field, and onCreateView inflates it.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment that inflates the layout resource
 * passed in its arguments
 */
public class LayoutFragment extends Fragment {
    /**
     * Stays 0 if the arguments are missing or lack the key.
     */
    private int layoutResId;

    public static LayoutFragment newInstance(int layoutResId) {
        LayoutFragment layoutFragment = new LayoutFragment();
        Bundle bundle = new Bundle();
        // Storing the id in the arguments rather than only in a field lets it survive when the
        // system re-creates the fragment.
        bundle.putInt("layoutResId", layoutResId);
        layoutFragment.setArguments(bundle);
        return layoutFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }
}
