/*
 * Models a menu action that is both a menu entry with String label and icon and an invocable
 * journey. It is filled by Gson from the JSON keys shown or built in code from resource ids. The
 * resource constructors turn the drawable id into a string through drawableToUri, so displayImage
 * passes it to Glide the same way as a JSON icon. Invocation and enabled state come from
 * TSJourney's defaults.
 */
package com.ts.sharedui.provision

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import com.ts.sharedui.arch.DefaultUIViewModel

open class TSMenuAction(
        @SerializedName("policy_id") override val journeyId: String?,
        @SerializedName("label") private val _label: String?,
        @SerializedName("icon") private val _icon: String?,
        @SerializedName("invoke_type") override val invocationType: TSInvocationType = TSInvocationType.AUTHENTICATE,
        @SerializedName("execution_type") override val executionType: ExecutionType? = ExecutionType.REGULAR,
        @SerializedName("generator_name") override val generatorName: String?): TSMenu<String>, TSJourney {

    /**
     * A label missing from the JSON reads as an empty string, so callers never see null.
     */
    override val label: String
        get() = _label ?: ""
    override val icon: String
        get() = _icon ?: ""

    /**
     * Takes a literal label but a drawable resource, which is converted to the icon string with
     * the given Context.
     */
    constructor(app: Context,
                journeyId: String?,
                label: String,
                @DrawableRes icon: Int,
                invoke: TSInvocationType = TSInvocationType.AUTHENTICATE,
                executionType: ExecutionType?,
                generatorName: String?)
            : this(journeyId, label, drawableToUri(app, icon), invoke, executionType, generatorName)

    /**
     * The string resource is resolved once here, so the stored label keeps the text of the Context
     * used at construction.
     */
    constructor(app: Context,
                journeyId: String?,
                @StringRes label: Int,
                @DrawableRes icon: Int,
                invoke: TSInvocationType = TSInvocationType.AUTHENTICATE,
                executionType: ExecutionType?,
                generatorName: String?)
            : this(journeyId, app.getString(label), drawableToUri(app, icon), invoke, executionType, generatorName)

    /**
     * Uses TSMenu's Glide loading unchanged, with no empty-icon check.
     */
    override fun displayImage(iv: ImageView, @DrawableRes placeholder: Int) = super<TSMenu>.displayImage(iv, placeholder)

    override fun invoke(viewModel: DefaultUIViewModel) = super<TSJourney>.invoke(viewModel)

    override val isEnabled: Boolean get() = super<TSJourney>.isEnabled
}
