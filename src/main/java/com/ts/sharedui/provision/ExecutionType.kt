package com.ts.sharedui.provision

import com.google.gson.annotations.SerializedName

/**
 * category to manage the execution of a provision operation.
 *
 * @see TSProvision
 */
enum class ExecutionType {

    /**
     * this is a "challenge" operation
     */
    @SerializedName("challenge")
    CHALLENGE,

    /**
     * this is a "canonical" or default operation
     */
    @SerializedName("canonical")
    CANONICAL,

    /**
     * this is a 'regular' operation
     */
    @SerializedName("regular")
    REGULAR
}
