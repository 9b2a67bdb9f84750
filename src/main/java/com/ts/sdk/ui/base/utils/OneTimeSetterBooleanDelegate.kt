/*
 * Property delegate for a Boolean that runs a callback on the owning object the first time the
 * property is set to true. Later writes still change the stored value but never rerun the
 * callback.
 */
package com.ts.sdk.ui.base.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import timber.log.Timber

internal open class OneTimeSetterBooleanDelegate<ClassType>(
    private var defaultValue: Boolean,
    private val action: (ClassType) -> Unit
) : ReadWriteProperty<ClassType, Boolean> {

    /**
     * Stays true once set, even after the value returns to false.
     */
    private var wasSetToTrue = false

    override fun setValue(
        thisRef: ClassType,
        property: KProperty<*>,
        value: Boolean
    ) {
        defaultValue = value
        if (value && !wasSetToTrue) {
            wasSetToTrue = true
            Timber.d("setValue() update value of boolean $defaultValue and invoke action")
            action.invoke(thisRef)
        }
    }

    override fun getValue(thisRef: ClassType, property: KProperty<*>): Boolean {
        Timber.d("getValue() with default value $defaultValue has already been set? $wasSetToTrue")
        return defaultValue
    }
}
