// Stand-in for com.thesurix.gesturerecycler.GestureViewHolder: a holder that says whether it may be dragged or swiped.
package com.thesurix.gesturerecycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(View itemView) {
        super(itemView);
    }

    public abstract boolean canDrag();

    public abstract boolean canSwipe();

    /** The handle that starts a drag when touched (manual drag); null for none. */
    public View getDraggableView() {
        return null;
    }
}
