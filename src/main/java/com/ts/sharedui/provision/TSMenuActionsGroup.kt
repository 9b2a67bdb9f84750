package com.ts.sharedui.provision

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.google.gson.annotations.SerializedName
import com.ts.sharedui.arch.DefaultUIViewModel

/**
 * Models a group of menu actions read from JSON, and the group itself is also a menu entry and an
 * invocable journey. Its nested actions list stays null when the key is absent, while label and
 * icon fall back to empty strings. Unlike a single action, it skips Glide when it has no icon.
 */
open class TSMenuActionsGroup(@SerializedName("group_id") var groupId: String?,
                              @SerializedName("label") private val _label: String?,
                              @SerializedName("icon") private val _icon: String?,
                              @SerializedName("actions") val actions: List<TSMenuAction>?,
                              @SerializedName("policy_id") override val journeyId: String?,
                              @SerializedName("invoke_type") override val invocationType: TSInvocationType = TSInvocationType.AUTHENTICATE,
                              @SerializedName("execution_type") override val executionType: ExecutionType? = ExecutionType.REGULAR,
                              @SerializedName("generator_name") override val generatorName: String?):
        TSMenu<String>, TSJourney {

    override val label: String
        get() = _label ?: ""
    override val icon: String
        get() = _icon ?: ""

    override fun invoke(viewModel: DefaultUIViewModel) = super<TSJourney>.invoke(viewModel)

    override val isEnabled: Boolean get() = super<TSJourney>.isEnabled

    /**
     * An empty or missing icon shows the placeholder resource directly instead of starting a Glide
     * request.
     */
    override fun displayImage(iv: ImageView, @DrawableRes placeholder: Int) {
        if (icon.isEmpty()) {
            iv.setImageResource(placeholder)
        } else {
            super<TSMenu>.displayImage(iv, placeholder)
        }
    }
}
