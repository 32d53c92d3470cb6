// Stand-in for com.thesurix.gesturerecycler.GestureAdapter: a list-backed adapter whose items GestureManager moves.
package com.thesurix.gesturerecycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GestureAdapter<T, VH extends GestureViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> data = new ArrayList<>();
    /** Set by GestureManager when manual drag is enabled. */
    ItemTouchHelper manualDragHelper;

    public void setData(List<T> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Subclasses call super so that the holder's draggable view starts a manual drag. */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        View handle = holder.getDraggableView();
        if (handle != null) {
            handle.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && manualDragHelper != null && holder.canDrag()) {
                    manualDragHelper.startDrag(holder);
                }
                return false;
            });
        }
    }

    /** Called while an item is dragged over another; false refuses the move. */
    public boolean onItemMove(int fromPosition, int toPosition) {
        return move(fromPosition, toPosition);
    }

    public boolean move(int fromPosition, int toPosition) {
        data.add(toPosition, data.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }
}
