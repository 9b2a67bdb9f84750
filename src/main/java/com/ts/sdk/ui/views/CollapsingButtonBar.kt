/*
 * Measures like a normal GridLayout only while some Button among its descendants has VISIBLE
 * visibility, and otherwise reports a size of 0×0. The check walks nested view groups depth-first
 * and stops at the first visible Button it finds.
 */
package com.ts.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout

/**
 * A [GridLayout] that collapses to zero size when none of the [Button]s among its descendants
 * are visible.
 */
class CollapsingButtonBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  GridLayout(context, attrs, defStyleAttr) {
  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    // Uses normal measurement in the layout editor, so the bar always shows in previews.
    if (isInEditMode) {
      super.onMeasure(widthSpec, heightSpec)
      return
    }

    var collapse = true

    // Only a Button's own visibility is checked. Non-Button view groups are searched inside
    // regardless of their own visibility.
    fun updateCollapse(view: ViewGroup) {
      for (i in 0 until view.childCount) {
        val childAt = view.getChildAt(i)
        if (childAt is Button) {
          if (childAt.visibility == View.VISIBLE) {
            collapse = false
          }
        } else if (childAt is ViewGroup) {
          updateCollapse(childAt)
        }
        // Because collapse is shared, this break also ends the loops of every outer recursion
        // level once a visible Button is found.
        if (!collapse) {
          break
        }
      }
    }

    updateCollapse(this)
    if (collapse) {
      // Returns without calling super, so children are not measured while the bar is collapsed.
      setMeasuredDimension(0, 0)
    } else {
      super.onMeasure(widthSpec, heightSpec)
    }
  }
}
