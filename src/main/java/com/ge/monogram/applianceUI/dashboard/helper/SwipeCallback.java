/*
 * Adapts ItemTouchHelper gestures on a RecyclerView to a SwipeActions listener: long-press drags
 * move items up or down, and each step is reported through onItemMove. View holders that implement
 * SwipeStateListener are told when a gesture picks them up and when it ends. A swipe fades and
 * slides the item, and onSwiped reports it as a dismissal.
 */
package com.ge.monogram.applianceUI.dashboard.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeCallback extends ItemTouchHelper.Callback {

    private final SwipeActions listener;

    public SwipeCallback(SwipeActions listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
        // Drag and Drop
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Start and end swipe directions are allowed here, but isItemViewSwipeEnabled returns
        // false, so swipes begin only through ItemTouchHelper.startSwipe.
        return makeMovementFlags(dragFlags,
                (ItemTouchHelper.START | ItemTouchHelper.END)
        );
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // The listener's result is ignored; returning true tells ItemTouchHelper the move
        // happened, so the dragged view keeps moving over further positions.
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // We only want the active item
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof SwipeStateListener) {
                SwipeStateListener itemViewHolder = (SwipeStateListener) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the fade applied in onChildDraw so that a reused view is fully opaque.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof SwipeStateListener) {
            SwipeStateListener itemViewHolder = (SwipeStateListener) viewHolder;
            itemViewHolder.onItemCleared();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {

            // Drags use the default drawing, which translates the view by dX and dY.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
