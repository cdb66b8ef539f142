/*
 * Lets an ItemTouchHelper remove rows with a horizontal swipe, passing the swiped position to
 * whichever of the two adapters the callback was built with. Dragging is turned off, so only
 * swipes reach onSwiped.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Swipe left or right on a history row: the adapter's onItemDismiss removes it from the history
 * and from the list.
 */
public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private TrackAdapter trackAdapter;
    private VideoHistoryAdapter videoAdapter;

    public SwipeDeleteCallback(TrackAdapter adapter) {
        // The 0 turns off all drag directions, and LEFT | RIGHT accepts a swipe in either
        // direction.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.trackAdapter = adapter;
    }

    public SwipeDeleteCallback(VideoHistoryAdapter adapter) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.videoAdapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Each constructor sets only one adapter field, so this null check picks the adapter that
        // was passed in.
        if (trackAdapter != null) {
            trackAdapter.onItemDismiss(position);
        } else {
            videoAdapter.onItemDismiss(position);
        }
    }
}
