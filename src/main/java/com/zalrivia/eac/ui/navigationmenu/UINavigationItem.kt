/*
 * Adapts a single menu action into a selectable leaf for the navigation menu, carrying the
 * LiveData that receives it when its row is clicked. Both public constructors funnel into the
 * private one and then on to TSMenuAction.
 */
package com.zalrivia.eac.ui.navigationmenu

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData

import com.ts.sharedui.provision.ExecutionType
import com.ts.sharedui.provision.TSBlock
import com.ts.sharedui.provision.TSInvocationType
import com.ts.sharedui.provision.TSJourney
import com.ts.sharedui.provision.TSMenuAction
import com.ts.sharedui.provision.drawableToUri

internal class UINavigationItem private constructor(label: String, icon: String, journeyId: String? = null, generatorName: String? = null, invocationType: TSInvocationType = TSInvocationType.AUTHENTICATE, executionType: ExecutionType? = ExecutionType.REGULAR, selectedBlock: MutableLiveData<TSJourney>) :
    TSMenuAction(journeyId, label, icon, invocationType, executionType, generatorName), TSBlock {

    /**
     * The private constructor defaults to AUTHENTICATE, but a resource-built item always uses
     * INVOKE_POLICY. Its executionType is non-null and defaults to REGULAR.
     */
    constructor(
        context: Context,
        @DrawableRes iconResourceId: Int,
        @StringRes label: Int,
        journeyId: String? = null,
        generatorName: String? = null,
        executionType: ExecutionType = ExecutionType.REGULAR,
        selectedBlock: MutableLiveData<TSJourney>
    )
            : this(context.getString(label), drawableToUri(context, iconResourceId), journeyId, generatorName, TSInvocationType.INVOKE_POLICY, executionType, selectedBlock)

    /**
     * Copies a provisioned action, keeping its own invocation and execution types. A missing
     * invocationType falls back to INVOKE_POLICY, as for a group.
     */
    constructor(action: TSMenuAction, selectedBlock: MutableLiveData<TSJourney>) :
            this(action.label, action.icon, action.journeyId, action.generatorName, (action.invocationType as TSInvocationType?) ?: TSInvocationType.INVOKE_POLICY, action.executionType,selectedBlock)

    /**
     * This is a var, so the selection target can be replaced after construction.
     * CustomActionViewHolder writes into whichever instance is set when it binds.
     */
    override var itemSelectedLiveData: MutableLiveData<TSJourney> = selectedBlock
}
