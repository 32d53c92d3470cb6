// Stand-in for com.thesurix.gesturerecycler.GestureManager: attaches an ItemTouchHelper that drags and swipes a GestureAdapter's items.
package com.thesurix.gesturerecycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class GestureManager {

    private GestureManager() {
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private boolean swipeEnabled;
        private boolean longPressDragEnabled;
        private boolean manualDragEnabled;
        private int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setSwipeEnabled(boolean enabled) {
            swipeEnabled = enabled;
            return this;
        }

        public Builder setLongPressDragEnabled(boolean enabled) {
            longPressDragEnabled = enabled;
            return this;
        }

        public Builder setManualDragEnabled(boolean enabled) {
            manualDragEnabled = enabled;
            return this;
        }

        public Builder setDragFlags(int flags) {
            dragFlags = flags;
            return this;
        }

        /** The recycler view's GestureAdapter must be set before this. */
        public GestureManager build() {
            final GestureAdapter<?, ?> adapter = (GestureAdapter<?, ?>) recyclerView.getAdapter();
            ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                    GestureViewHolder h = (GestureViewHolder) holder;
                    int swipeFlags = swipeEnabled && h.canSwipe() ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
                    return makeMovementFlags(h.canDrag() ? dragFlags : 0, swipeFlags);
                }

                @Override
                public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                    return adapter.onItemMove(holder.getAdapterPosition(), target.getAdapterPosition());
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                    adapter.remove(holder.getAdapterPosition());
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    return longPressDragEnabled;
                }

                @Override
                public boolean isItemViewSwipeEnabled() {
                    return swipeEnabled;
                }
            });
            helper.attachToRecyclerView(recyclerView);
            if (manualDragEnabled) adapter.manualDragHelper = helper;
            return new GestureManager();
        }
    }
}
