/*
 * Supplies the rows of a two-level navigation menu to the ExpandableRecyclerAdapter base: each
 * UINavigationGroup becomes a parent row and each UINavigationItem a child row, inflated from
 * separate layouts. Filling a row is left to the view holder's bind method.
 */
package com.zalrivia.eac.ui.navigationmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalrivia.eac.R;
import com.ts.sharedui.navigationmenu.ExpandableRecyclerAdapter;

import java.util.List;

public class ExpandableMenuRecyclerViewAdapter extends
        ExpandableRecyclerAdapter<UINavigationGroup, UINavigationItem, ActionGroupViewHolder,
                CustomActionViewHolder> {

    private LayoutInflater mInflater;

    public ExpandableMenuRecyclerViewAdapter(Context context, @NonNull List<UINavigationGroup> androidPreferenceGroups) {
        super(androidPreferenceGroups);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ActionGroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; viewType is not
        // used, so every group row shares this layout.
        View groupView = mInflater.inflate(R.layout.navigation_menu_parent_action_item, parentViewGroup, false);
        return new ActionGroupViewHolder(groupView);
    }

    @Override
    public CustomActionViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View itemView = mInflater.inflate(R.layout.navigation_menu_child_action_item, childViewGroup, false);
        return new CustomActionViewHolder(itemView);
    }

    @Override
    public void onBindParentViewHolder(ActionGroupViewHolder groupViewHolder, int parentPosition, UINavigationGroup group) {
        // Only the group is passed on; the position plays no part in binding.
        groupViewHolder.bind(group);
    }

    @Override
    public void onBindChildViewHolder(CustomActionViewHolder actionViewHolder, int parentPosition, int childPosition, UINavigationItem child) {
        actionViewHolder.bind(child);
    }
}
