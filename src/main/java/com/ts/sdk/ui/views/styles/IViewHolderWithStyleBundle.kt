/*
 * Lets a view holder receive its adapter untyped and style itself from it.
 */
package com.ts.sdk.ui.views.styles

interface IViewHolderWithStyleBundle<Adapter: IAdapterWithStyleBundle>{
    fun apply(parent: Any) {
        val adapterParent = parent as Adapter
        this.applyStyleBundle(adapterParent)
    }

    fun applyStyleBundle(adapter: Adapter)
}
