package com.ts.sharedui.navigationmenu;

import java.util.ArrayList;

/**
 * An interface for parent model objects managed by {@link ExpandableRecyclerAdapter}.
 * Since a parent-child relationship must be present, each Parent contains a List of Children.
 *
 * @param <C> common interface among all the child classes that can be added to this Parent
 */
public interface Parent<C> {

    /**
     * Returns a {@link ArrayList} representation of the
     * current objects {@link Parent} children.
     *
     * @return A {@link ArrayList} representation of the
     * current objects {@link Parent} children.
     */
    ArrayList<C> getChildList();

    /**
     * If this method returns true, the corresponding {@link Parent} will
     * be initially expanded when it is added to the Adapter
     *
     * @return True if this {@link Parent} should be initialized as
     * expanded, false if it should be initialized as collapsed.
     */
    boolean isInitiallyExpanded();
}
