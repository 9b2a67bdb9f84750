package com.ts.sharedui.navigationmenu;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView.ViewHolder} object designed to hold views for
 * a {@link ExpandableRecyclerAdapter}'s parents. A click on its item view expands or collapses the
 * {@link Parent}.
 *
 * @param <P> type of the parent model
 * @param <C> common interface among all the child classes of the parent
 */
public class ParentViewHolder<P extends Parent<C>, C> extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * Package-private, set by the adapter when it binds this holder.
     */
    P mParent;
    boolean mExpanded;
    ExpandableRecyclerAdapter mExpandableAdapter;

    public ParentViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Whether a click on the item view expands or collapses the parent.
     *
     * @return true by default
     */
    @UiThread
    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }

    /**
     * Called after a click expanded or collapsed the parent.
     *
     * @param wasExpandedBefore true if the parent has just collapsed
     */
    @UiThread
    public void onExpansionToggled(boolean wasExpandedBefore) {
    }

    @Override
    public void onClick(View v) {
        int adapterPosition = getAdapterPosition();
        if (!shouldItemViewClickToggleExpansion() || mExpandableAdapter == null
                || adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        boolean wasExpanded = mExpanded;
        mExpanded = !wasExpanded;
        mExpandableAdapter.setExpanded(mExpandableAdapter.getNearestParentPosition(adapterPosition), mExpanded);
        onExpansionToggled(wasExpanded);
    }
}
