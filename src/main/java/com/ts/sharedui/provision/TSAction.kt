/*
 * Describes a menu action: a journey to run plus a string label and a drawable icon. Gson fills
 * the fields from the JSON names, or code builds it through the secondary constructor.
 */
package com.ts.sharedui.provision

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName

data class TSAction(
    @SerializedName("type")        val key:                 String,
    @SerializedName("policy_id")   override val journeyId:           String? = null,
    @SerializedName("invoke_type") override val invocationType:      TSInvocationType = TSInvocationType.AUTHENTICATE,
    @SerializedName("execution_type")override val executionType:     ExecutionType = ExecutionType.REGULAR,
    @SerializedName("generator_name")override val generatorName:     String? = null,
): TSJourney, TSMenu<Int> {
    /** Can be any of @StringRes
     */
    @StringRes
    override var label:        Int = 0
    /** Can be any of @DrawableRes (use [drawableToUri] to convert it into a resource URI string)
     */
    @DrawableRes
    override var icon:         Int = 0

    constructor(
        key:            String,
        @StringRes label: Int,
        @DrawableRes icon: Int,
        journeyId:      String? = "",
        invoke:         TSInvocationType = TSInvocationType.AUTHENTICATE,
        generatorName:  String? = ""): this(key, journeyId, invoke, generatorName = generatorName) {
        // label and icon sit outside the primary constructor, so the data class's equals,
        // hashCode, copy and toString ignore them. executionType keeps its REGULAR default here.
        this.label = label
        this.icon = icon
    }
}
