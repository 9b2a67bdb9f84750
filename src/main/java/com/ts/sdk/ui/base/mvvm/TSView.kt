package com.ts.sdk.ui.base.mvvm

import androidx.appcompat.widget.Toolbar

/**
 * Interface for SDK fragments that allows them intercept back button click typically pressed in
 * toolbar or the back button pressed on the device.
 *
 * This is view aware object.
 */
interface TSView {
    enum class BackClickType {
        Toolbar, // Back pressed on the toolbar
        Navigation // Back pressed using the back button in device
    }

    /**
     * Method called when a View's back button is clicked.
     *
     * @return true if the back navigation should be intercepted and something should be done. False
     * otherwise.
     */
    fun onBackPressed(backClickType: BackClickType): Boolean = false

    /**
     * Adds a click listener to the toolbar's navigation icon, performing a call
     * to [onBackPressed]
     */
    fun addToolbarNavigationListener(toolbarView: Toolbar){
        // This replaces any navigation listener already set on the toolbar. The Boolean result of
        // onBackPressed is ignored here.
        toolbarView.setNavigationOnClickListener {
            onBackPressed(BackClickType.Toolbar)
        }
    }
}
