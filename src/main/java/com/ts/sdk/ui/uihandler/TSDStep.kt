package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AudioAcquisitionStepDescription
import com.ts.mobile.sdk.MultiInputStepDescription

/**
 * Represents a step of a multi input authentication.
 * This is an abstraction of a [MultiInputStepDescription].
 *
 * @property name The name of the step
 * @property stepNumber The number of the step, e.g. (3 of 4)
 * @property maxStepNumber The maximum step number, e.g. (3 of 4), param = 4
 * @property description The [MultiInputStepDescription] that sets out the description of this particular step
 */
data class TSDStep<out Item : MultiInputStepDescription>(
    val name: CharSequence?,
    val stepNumber: Int,
    val maxStepNumber: Int?,
    val description: Item
) {
    /**
     * Secondary constructor for steps without a name; it always leaves name null.
     */
    constructor(stepNumber: Int, maxStepNumber: Int?, stepDescription: Item) :  this(null, stepNumber, maxStepNumber, stepDescription)
    
    /**
     *  Returns the appropriate [TSDVoiceResponse], given that the [description]
     *  is an [AudioAcquisitionStepDescription]
     */
    fun voiceResponse(): TSDVoiceResponse? {
        // Only audio steps yield a response; any other description type gives null, while an audio
        // step with an unrecognised tag gives NONE rather than null.
        return (description as? AudioAcquisitionStepDescription)?.let {
            val stepTag = it.stepTag
            TSDVoiceResponse.valueOfCode(stepTag)
        }
    }
}
