package ralrevo.dailywallpaperfrombing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

 /**
  * Every adapter passed to setAdapter must extend AnimatedExpandableListAdapter, which drives the
  * expand and collapse animations.
  */
 public class AnimatedExpandableListView extends ExpandableListView {
    private AnimatedExpandableListAdapter adapter;
    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();

 // -------------------------------------------------------------------------
 // Constructors
 // -------------------------------------------------------------------------

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

 // -------------------------------------------------------------------------
 // Public Methods
 // -------------------------------------------------------------------------

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The list receives the adapter before the type check, so a wrong adapter is already
        // attached when the exception is thrown.
        super.setAdapter(adapter);

        if (!(adapter instanceof AnimatedExpandableListAdapter)) {
            throw new ClassCastException(adapter.toString()
                    + " must implement AnimatedExpandableListAdapter");
        }
        this.adapter = (AnimatedExpandableListAdapter) adapter;
        this.adapter.setParent(this);
    }

    /**
     * Duration of the expand and collapse animations
     */
    final int getAnimationDuration() {
        return 300;
    }

    /**
     * Expands the specified group
     */
    @SuppressLint("NewApi")
	public boolean expandGroupAnimated(int group) {
        // For the last group on API 14 and up, the platform's built-in animated expand is used
        // instead of the adapter animation.
        boolean isLast = (group == adapter.getGroupCount()-1);
        if ((isLast) && (Build.VERSION.SDK_INT >= 14)) {
            return expandGroup(group, true);
        }
        else {
            return performExpand(group);
        }
    }

    /**
     * Collapses the specified group
     */
    public boolean collapseGroupAnimated(int group) {

        // Map group onto a flat list pos
        long packedPos = getPackedPositionForGroup(group);
        // A flat position of -1 means the group is not in the flat list, so the animated path is
        // taken.
        int flatPos = getFlatListPosition(packedPos);

        // Check the visibility of the flat position
        if (flatPos != -1) {

            int childIndex = flatPos - getFirstVisiblePosition();

            // A group header that is off screen collapses without animation, since nothing visible
            // would move.
            if (childIndex >= 0 && childIndex < getChildCount()) {
                // this view is visible, collapse without animation if it reaches the bottom edge
                View v = getChildAt(childIndex);

                // A header at or past the bottom edge has no visible children to animate; its
                // bottom is relative to this list, so it is compared with the list's height.
                if (v.getBottom() >= getHeight()) {
                    return collapseGroup(group);
                }
            } else {
                return collapseGroup(group);
            }
        }
        // The user can see it, so collapse smoothly

        // Expandable list position of the first visible item
        long pos = getExpandableListPosition(getFirstVisiblePosition());
        int childPos = getPackedPositionChild(pos);
        int groupPos = getPackedPositionGroup(pos);

        // Only keep the child position if the first visible item is a child of this group
        if (childPos == -1 || groupPos != group) {
            // The animation starts from child 0 unless the first visible row is a child of this
            // group, so rows above the viewport are not animated.
            childPos = 0;
        }

        adapter.startCollapseAnimation(group, childPos);
        adapter.notifyDataSetChanged();

        // The adapter finishes the collapse once the animation ends, so this can still report true
        // here.
        return isGroupExpanded(group);
    }
    
 // -------------------------------------------------------------------------
 // Private Methods
 // -------------------------------------------------------------------------

    private boolean performExpand(final int groupPos) {
        int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));

        if (groupFlatPos != -1) {
            int child = groupFlatPos - getFirstVisiblePosition();
            // Only a visible group view can be checked; child views' bottoms are relative to this
            // list, so they are compared with its height.
            if (child >= 0 && child < getChildCount()) {
                View groupView = getChildAt(child);
                if (groupView.getBottom() >= getHeight()) {
                    // The group is at the bottom edge, so expand without animation.
                    adapter.notifyGroupExpanded(groupPos);
                    return expandGroup(groupPos);
                }
            }
        }
        adapter.startExpandAnimation(groupPos, 0);
        return expandGroup(groupPos);
    }

}
