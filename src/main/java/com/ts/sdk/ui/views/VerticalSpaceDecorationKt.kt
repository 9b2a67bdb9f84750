/*
 * Adds a VerticalSpaceDecoration with its default, context-derived spacing.
 */
@file:JvmName("VerticalSpaceDecorationKt")

package com.ts.sdk.ui.views

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.addVerticalDecoration() {
    addItemDecoration(VerticalSpaceDecoration(context))
}
