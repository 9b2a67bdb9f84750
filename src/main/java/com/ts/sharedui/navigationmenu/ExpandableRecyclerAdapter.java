package com.ts.sharedui.navigationmenu;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for a two-level list: each {@link Parent} is a row, followed by the rows of
 * its children while it is expanded. Adapter positions are flat positions over the shown rows.
 *
 * @param <P>   type of the parent model
 * @param <C>   common interface among all the child classes of the parents
 * @param <PVH> view holder of the parent rows
 * @param <CVH> view holder of the child rows
 */
public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder,
        CVH extends ChildViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    @NonNull
    protected List<P> mParentList;
    private final List<Boolean> mExpanded = new ArrayList<>();

    public ExpandableRecyclerAdapter(@NonNull List<P> parentList) {
        mParentList = parentList;
        for (P parent : parentList) {
            mExpanded.add(parent.isInitiallyExpanded());
        }
    }

    @UiThread
    @NonNull
    public abstract PVH onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType);

    @UiThread
    @NonNull
    public abstract CVH onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType);

    @UiThread
    public abstract void onBindParentViewHolder(@NonNull PVH parentViewHolder, int parentPosition, @NonNull P parent);

    @UiThread
    public abstract void onBindChildViewHolder(@NonNull CVH childViewHolder, int parentPosition, int childPosition, @NonNull C child);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH parentViewHolder = onCreateParentViewHolder(viewGroup, viewType);
            parentViewHolder.mExpandableAdapter = this;
            return parentViewHolder;
        }
        CVH childViewHolder = onCreateChildViewHolder(viewGroup, viewType);
        childViewHolder.mExpandableAdapter = this;
        return childViewHolder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int flatPosition) {
        int parentPosition = getNearestParentPosition(flatPosition);
        int childPosition = getChildPosition(flatPosition);
        P parent = mParentList.get(parentPosition);
        if (childPosition == RecyclerView.NO_POSITION) {
            PVH parentViewHolder = (PVH) holder;
            parentViewHolder.mParent = parent;
            parentViewHolder.mExpanded = mExpanded.get(parentPosition);
            // set before binding, so that the holder may take the click for itself
            parentViewHolder.itemView.setOnClickListener(parentViewHolder);
            onBindParentViewHolder(parentViewHolder, parentPosition, parent);
        } else {
            CVH childViewHolder = (CVH) holder;
            C child = parent.getChildList().get(childPosition);
            childViewHolder.mChild = child;
            onBindChildViewHolder(childViewHolder, parentPosition, childPosition, child);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < mParentList.size(); i++) {
            count += 1 + shownChildCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return getChildPosition(flatPosition) == RecyclerView.NO_POSITION ? TYPE_PARENT : TYPE_CHILD;
    }

    /**
     * @return the position in the parent list of the parent row at, or above, the flat position
     */
    @UiThread
    public int getNearestParentPosition(int flatPosition) {
        int rowOfParent = 0;
        for (int i = 0; i < mParentList.size(); i++) {
            int nextParentRow = rowOfParent + 1 + shownChildCount(i);
            if (flatPosition < nextParentRow) {
                return i;
            }
            rowOfParent = nextParentRow;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * @return the position of the child row within its parent, or {@link RecyclerView#NO_POSITION}
     * for a parent row
     */
    @UiThread
    public int getChildPosition(int flatPosition) {
        int parentPosition = getNearestParentPosition(flatPosition);
        if (parentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int childPosition = flatPosition - flatPositionOf(parentPosition) - 1;
        return childPosition < 0 ? RecyclerView.NO_POSITION : childPosition;
    }

    /**
     * Shows or hides the children of a parent.
     */
    @UiThread
    void setExpanded(int parentPosition, boolean expanded) {
        if (parentPosition == RecyclerView.NO_POSITION || mExpanded.get(parentPosition) == expanded) {
            return;
        }
        int childCount = childCount(parentPosition);
        mExpanded.set(parentPosition, expanded);
        int firstChildRow = flatPositionOf(parentPosition) + 1;
        if (expanded) {
            notifyItemRangeInserted(firstChildRow, childCount);
        } else {
            notifyItemRangeRemoved(firstChildRow, childCount);
        }
    }

    private int flatPositionOf(int parentPosition) {
        int row = 0;
        for (int i = 0; i < parentPosition; i++) {
            row += 1 + shownChildCount(i);
        }
        return row;
    }

    private int shownChildCount(int parentPosition) {
        return mExpanded.get(parentPosition) ? childCount(parentPosition) : 0;
    }

    private int childCount(int parentPosition) {
        List<C> children = mParentList.get(parentPosition).getChildList();
        return children == null ? 0 : children.size();
    }
}
