package com.ts.sharedui.navigationmenu;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView.ViewHolder} object designed to hold views for
 * a {@link ExpandableRecyclerAdapter}'s children.
 *
 * @param <C> common interface among all the child classes that can be added to a Parent
 */
public class ChildViewHolder<C> extends RecyclerView.ViewHolder {

    /**
     * Package-private, so only code in this package can bind a child or an adapter. Both stay null
     * until then.
     */
    C mChild;
    ExpandableRecyclerAdapter mExpandableAdapter;

    public ChildViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Returns the child object that is bound to this
     * {@link ChildViewHolder}.
     *
     * @return The child object that is bound to this
     * {@link ChildViewHolder}.
     */
    @UiThread
    public C getChild() {
        return mChild;
    }

    /**
     * Returns the adapter position of the {@link Parent}
     * to which this {@link ChildViewHolder} is bound.
     *
     * @return The adapter position of the {@link Parent}
     * to which this {@link ChildViewHolder} is bound, or -1 if this {@link ChildViewHolder} is not bound.
     */
    @UiThread
    public int getParentAdapterPosition() {
        // With no adapter attached this also returns NO_POSITION instead of delegating.
        int adapterPosition = getAdapterPosition();

        // if the ChildViewHolder has been unbound, its adapter position is
        // no_position, so we avoid calling the ExpandableAdapter's method
        if (mExpandableAdapter == null || adapterPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        // The adapter turns the flat adapter position into the position of the nearest parent row.
        return mExpandableAdapter.getNearestParentPosition(adapterPosition);
    }

    /**
     * Returns the adapter position of this {@link ChildViewHolder} in its {@link Parent}.
     *
     * @return The adapter position of this {@link ChildViewHolder} in its {@link Parent},
     * or -1 if this {@link ChildViewHolder} is not bound.
     */
    @UiThread
    public int getChildAdapterPosition() {
        // Same guard as getParentAdapterPosition: a missing adapter or NO_POSITION returns
        // NO_POSITION.
        int adapterPosition = getAdapterPosition();

        // if the ChildViewHolder has been unbound, its adapter position is
        // no_position, so we avoid calling the ExpandableAdapter's method
        if (mExpandableAdapter == null || adapterPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        // The adapter turns the flat adapter position into this child's index within its parent.
        return mExpandableAdapter.getChildPosition(adapterPosition);
    }
}
