/*
 * Adapts a menu actions group into an expandable parent of UINavigationItem children that can also
 * be selected itself. Both public constructors funnel into the private one, which passes the
 * fields to TSMenuActionsGroup and stores the selection LiveData. The resource-based constructor
 * builds a local group with an empty child list and an empty groupId, which ActionGroupViewHolder
 * shows without an arrow and selects on click. The copy constructor wraps a provisioned group
 * whose children are already converted.
 */
package com.zalrivia.eac.ui.navigationmenu

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData

import com.ts.sharedui.navigationmenu.Parent
import com.ts.sharedui.provision.ExecutionType
import com.ts.sharedui.provision.TSBlock
import com.ts.sharedui.provision.TSInvocationType
import com.ts.sharedui.provision.TSJourney
import com.ts.sharedui.provision.TSMenuActionsGroup
import com.ts.sharedui.provision.drawableToUri

internal class UINavigationGroup : TSMenuActionsGroup, Parent<UINavigationItem>, TSBlock {

    constructor(context: Context, @DrawableRes iconResourceId: Int, @StringRes label: Int, journeyId: String? = null, generatorName: String? = null, invocationType: TSInvocationType = TSInvocationType.AUTHENTICATE, executionType: ExecutionType? = ExecutionType.REGULAR, selectedBlock: MutableLiveData<TSJourney>)
            : this(ArrayList(), "", drawableToUri(context, iconResourceId), context.getString(label), journeyId, generatorName, invocationType, executionType, selectedBlock)

    /**
     * A provisioned group without an invocationType falls back to INVOKE_POLICY, while the
     * resource constructor defaults to AUTHENTICATE.
     */
    constructor(actionsGroup: TSMenuActionsGroup, actions: ArrayList<UINavigationItem>, selectedBlock: MutableLiveData<TSJourney>) :
            this(actions, actionsGroup.groupId, actionsGroup.icon, actionsGroup.label,
                    actionsGroup.journeyId, actionsGroup.generatorName, actionsGroup.invocationType ?: TSInvocationType.INVOKE_POLICY, actionsGroup.executionType, selectedBlock)

    private constructor(actions: List<UINavigationItem>, groupId: String?, icon: String, label: String, journeyId: String?, generatorName: String?, invocationType: TSInvocationType = TSInvocationType.AUTHENTICATE, executionType: ExecutionType? = ExecutionType.REGULAR, selectedBlock: MutableLiveData<TSJourney>)
            : super(groupId, label, icon, actions, journeyId, invocationType, executionType, generatorName) {
        itemSelectedLiveData = selectedBlock
    }

    override fun getChildList(): ArrayList<UINavigationItem> {
        // The cast holds because both public constructors pass an ArrayList.
        return actions as ArrayList<UINavigationItem>
    }

    override fun isInitiallyExpanded(): Boolean = false

    override var itemSelectedLiveData: MutableLiveData<TSJourney>
}
