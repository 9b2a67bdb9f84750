/*
 * Adds gaps of one height around RecyclerView items: the first item always gets top space and the
 * last always gets bottom space. The flags extend top and bottom space to the other items and add
 * left and right space to every item. The Context constructor uses ts_padding01 with every flag
 * off, so only the two ends of the list are padded.
 */
package com.ts.sdk.ui.views

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.getDimen

open class VerticalSpaceDecoration(
    protected val height: Int,
    protected val shouldAddSideSpace: Boolean = true,
    protected val shouldAddTopSpace: Boolean = false,
    protected val shouldAddBottomSpace: Boolean = false,
) : RecyclerView.ItemDecoration() {
    constructor(context: Context) : this(context.getDimen(R.dimen.ts_padding01), false, false, false)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)

        // A single-item list matches both this check and the last-item check, so it gets top and
        // bottom space.
        if (isFirstItem(position, state)) {
            outRect.top = height
        } else if (shouldAddTopSpace) {
            outRect.top = height
        }

        if (isLastItem(position, state)) {
            outRect.bottom = height
        } else if (shouldAddBottomSpace) {
            outRect.bottom = height
        }

        if (shouldAddSideSpace) {
            outRect.right = height
            outRect.left = height
        }
    }

    protected fun isLastItem(position: Int, state: RecyclerView.State): Boolean {
        return position == state.itemCount - 1
    }

    protected fun isFirstItem(position: Int, state: RecyclerView.State): Boolean {
        return position == 0
    }
}
