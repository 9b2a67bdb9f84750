/*
 * Draws concentric circles that grow and fade in staggered, endlessly repeating waves at the
 * center of a RelativeLayout. build reads a Builder, adds one hidden RippleView per ripple sharing
 * a Paint and centered LayoutParams, and gathers three animators per view into one AnimatorSet.
 * The start and stop methods only toggle that set, so build must run first; before it the lateinit
 * fields are unset and startRippleAnimation throws.
 */
package com.ts.sdk.ui.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.getColorAttr
import kotlin.math.min

class RippleLayout : RelativeLayout {
    /**
     * Guards start and stop so repeated calls neither restart nor end the set twice; only this
     * class can change it.
     */
    var isRippleAnimationRunning = false
        private set
    private val animatorList: MutableList<Animator> = ArrayList()
    private val rippleViewList: MutableList<RippleView> = ArrayList()

    private lateinit var builder: Builder
    private lateinit var rippleParams: LayoutParams
    private lateinit var animatorSet: AnimatorSet
    private lateinit var paint: Paint

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    )

    /**
     * Creates ripple views and animators from the given settings; calling it again appends further
     * views and animators to the shared lists, and the new set plays all of them.
     */
    fun build(builder: Builder) {
        this.builder = builder

        paint = Paint()
        paint.isAntiAlias = true
        paint.style = builder.rippleType
        paint.color = builder.rippleColor

        // Each ripple view is a square whose side is the diameter plus the stroke on both sides,
        // e.g. radius 20 and stroke 2 give 44 px.
        val rippleWidth = ((builder.rippleRadius + builder.rippleStrokeWidth) * 2).toInt()
        val rippleHeight = ((builder.rippleRadius + builder.rippleStrokeWidth) * 2).toInt()

        rippleParams = LayoutParams(rippleWidth, rippleHeight)
        rippleParams.addRule(CENTER_IN_PARENT, TRUE)

        animatorSet = AnimatorSet()
        // The set's duration is applied to every child animator, so each scale and fade cycle
        // lasts rippleDurationTime.
        animatorSet.duration = builder.rippleDurationTime.toLong()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()

        for (i in 0 until builder.rippleAmount) {
            val rippleView = RippleView(this.context)
            // Inserting at index i puts ripples before children already in the layout, so those
            // children are drawn on top.
            addView(rippleView, i, rippleParams)
            rippleViewList.add(rippleView)

            val scaleXAnimator =
                ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, builder.rippleScale)
            scaleXAnimator.repeatCount = ValueAnimator.INFINITE
            scaleXAnimator.repeatMode = ValueAnimator.RESTART
            // Staggers each ripple's start; with the defaults, 2000 ms over 4 ripples gives delays
            // of 0, 500, 1000 and 1500 ms.
            scaleXAnimator.startDelay = (i * builder.rippleDelay).toLong()
            animatorList.add(scaleXAnimator)

            val scaleYAnimator =
                ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, builder.rippleScale)
            scaleYAnimator.repeatCount = ValueAnimator.INFINITE
            scaleYAnimator.repeatMode = ValueAnimator.RESTART
            scaleYAnimator.startDelay = (i * builder.rippleDelay).toLong()
            animatorList.add(scaleYAnimator)

            val alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f)
            alphaAnimator.repeatCount = ValueAnimator.INFINITE
            alphaAnimator.repeatMode = ValueAnimator.RESTART
            alphaAnimator.startDelay = (i * builder.rippleDelay).toLong()
            animatorList.add(alphaAnimator)
        }

        animatorSet.playTogether(animatorList)
    }

    fun startRippleAnimation() {
        // Ripple views stay invisible from creation until the first start makes them visible.
        if (!isRippleAnimationRunning) {
            for (rippleView in rippleViewList) {
                rippleView.visibility = VISIBLE
            }
            animatorSet.start()
            isRippleAnimationRunning = true
        }
    }

    fun stopRippleAnimation() {
        if (isRippleAnimationRunning) {
            animatorSet.end()
            isRippleAnimationRunning = false
        }
    }

    private inner class RippleView(context: Context) : View(context) {
        init {
            visibility = INVISIBLE
        }

        override fun onDraw(canvas: Canvas) {
            // Integer halving of the shorter side, e.g. a 44 px view gives 22, so the circle is
            // centered at (22, 22) with a drawn radius of 20 when the stroke width is 2.
            val radius = (min(width, height) / 2).toFloat()
            canvas.drawCircle(radius, radius, radius - builder.rippleStrokeWidth, paint)
        }
    }

    data class Builder(
        @ColorInt internal var rippleColor: Int,
        internal var rippleRadius: Float,
        internal var rippleDurationTime: Int,
        internal var rippleAmount: Int,
        internal var rippleScale: Float,
        internal var rippleType: Paint.Style,
        internal var rippleStrokeWidth: Float,
    ) {
        // Start offset between consecutive ripples, spreading them evenly over one cycle
        internal val rippleDelay by lazy { rippleDurationTime / rippleAmount }

        /**
         * Defaults come from the activity theme's accent color and half of the ts_padding08
         * dimension, with four filled ripples, two seconds per cycle, scaling to 1.65 and no
         * stroke margin.
         */
        constructor(context: Activity) : this(
            context.getColorAttr(R.attr.colorAccent),
            context.resources.getDimension(R.dimen.ts_padding08) / 2,
            DEFAULT_DURATION_TIME,
            DEFAULT_RIPPLE_COUNT,
            DEFAULT_SCALE,
            DEFAULT_FILL_TYPE,
            0f,
        )
    }

    companion object {
        private const val DEFAULT_RIPPLE_COUNT = 4
        private const val DEFAULT_DURATION_TIME = 2000
        private const val DEFAULT_SCALE = 1.65f
        private val DEFAULT_FILL_TYPE = Paint.Style.FILL
    }
}
