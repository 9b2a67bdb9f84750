package com.ts.sharedui.navigationmenu;

import java.util.ArrayList;

/**
 * A simple object that implements {@link Parent}.
 *
 * @param <C> common interface among all the child classes that can be added to this Parent
 */
public class SimpleParent<C> implements Parent<C> {
    private ArrayList<C> mChildList;

    protected SimpleParent(ArrayList<C> childList) {
        mChildList = childList;
    }

    @Override
    public ArrayList<C> getChildList() {
        // Returns the stored list itself, so changes made through it affect this parent.
        return mChildList;
    }

    public void setChildList(ArrayList<C> childList) {
        mChildList = childList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Always starts collapsed.
        return false;
    }
}
