/*
 * Shows a list of IForm entries as RecyclerView rows and picks a holder class for each entry by
 * its form type. getItemViewType turns each entry's FormType into a view-type constant.
 * onCreateViewHolderWithStyle builds the holder that matches that constant, and onBindViewHolder
 * gives the holder its entry and position. Holders read the lazily resolved styles and attr while
 * styling themselves. The phone and table holders get the shared view model, and group rows build
 * nested adapters that reuse this adapter's style bundle and view model.
 */
package com.ts.mobile.plugins.form.settings.views

import android.view.ViewGroup
import com.ts.mobile.plugins.form.settings.data.FormType
import com.ts.mobile.plugins.form.settings.data.IForm
import com.ts.mobile.plugins.form.settings.session.TSDynamicFormViewModel
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.UIStyleAttributes

/**
 * The view-type values only need to differ from each other. getItemViewType produces them and
 * onCreateViewHolderWithStyle maps each one back to a holder, so a new constant needs a branch in
 * both.
 */
private const val VH_GROUP = 1

private const val VH_TEXT = 10

private const val VH_PHONE = 11

private const val VH_LIST = 15

private const val VH_TABLE = 20

private const val VH_READONLY = 111

private const val VH_SWITCH = 51

class DynamicFormAdapter(
    private val groups: List<IForm>,
    override val styleBundle: StyleBundle,
    val vm: TSDynamicFormViewModel
) :
    AdapterWithStyleBundle<BaseDynamicViewHolder<IForm>>(styleBundle) {

    /**
     * Wraps the same style bundle. FieldDynamicViewHolder passes it to applyStyleToTextInputs when
     * styling its text input layout.
     */
    internal val attr = UIStyleAttributes(styleBundle)

    /**
     * Lazy, so the style lookup runs on first read rather than when the adapter is built.
     */
    internal val titleStyle by lazy {
        getRowStyle("title")
    }

    internal val rowAndTextStyle by lazy {
        getRowStyle("body")
    }

    internal val errorTextStyle by lazy {
        getRowStyle("error")
    }

    override fun onViewAttachedToWindow(h: BaseDynamicViewHolder<IForm>) {
        // Once a holder has been shown, RecyclerView does not put it back into its recycled pool,
        // so it is not reused for another position.
        h.setIsRecyclable(false)
        super.onViewAttachedToWindow(h)
    }

    override fun getItemCount(): Int = groups.size

    /**
     * Form types not listed here fall to VH_READONLY, so they get the read-only holder.
     */
    override fun getItemViewType(position: Int): Int {
        // For example, a NUMERIC entry returns VH_TEXT and shares FieldDynamicViewHolder with
        // TEXT, DECIMAL and EMAIL, while MULTI_LIST shares the list holder with LIST.
        val f = groups[position]
        when (f.type) {
            FormType.GROUP -> return VH_GROUP
            FormType.TEXT, FormType.NUMERIC, FormType.DECIMAL, FormType.EMAIL -> return VH_TEXT
            FormType.PHONE -> return VH_PHONE
            FormType.SWITCH -> return VH_SWITCH
            FormType.LIST, FormType.MULTI_LIST -> return VH_LIST
            FormType.TABLE -> return VH_TABLE
            else -> return VH_READONLY
        }
    }

    override fun onCreateViewHolderWithStyle(
        parent: ViewGroup,
        viewType: Int
    ): BaseDynamicViewHolder<IForm> {
        // Only the phone and table holders receive the view model.
        val r = when (viewType) {
            VH_GROUP -> GroupDynamicViewHolder(parent)
            VH_TEXT -> FieldDynamicViewHolder(parent)
            VH_SWITCH -> SwitchDynamicViewHolder(parent)
            VH_READONLY -> ReadOnlyDynamicViewHolder(parent)
            VH_LIST -> ListDynamicViewHolder(parent)
            VH_PHONE -> PhoneDynamicViewHolder(parent, vm)
            VH_TABLE -> TableDynamicViewHolder(parent, vm)


            else -> BaseDynamicViewHolder(parent)
        }
        // Widens each concrete holder to the adapter's generic holder type.
        return r as BaseDynamicViewHolder<IForm>
    }

    override fun onBindViewHolder(h: BaseDynamicViewHolder<IForm>, position: Int) {
        // First set item data.
        h.set(groups[position])
        // then bind position.
        h.positionInAdapter = position

        // The listener is added only for holders that opt in. For other holders, any listener
        // already on the item view is left in place.
        if (h.shouldAddClickListener) {
            // The holder handles clicks on its item view.
            h.itemView.setOnClickListener(h)
        }
    }


}
