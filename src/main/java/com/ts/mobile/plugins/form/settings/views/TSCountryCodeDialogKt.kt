/*
 * Checks that every character of a name is a letter or digit; an empty name passes.
 */
@file:JvmName("TSCountryCodeDialogKt")

package com.ts.mobile.plugins.form.settings.views

fun isValid(name: String): Boolean {
    return name.toCharArray().all { it.isLetter() || it.isDigit() }
}
