/*
 * A fragment that shows a message from a view model implementing IShowTextViewModel, with a
 * continue button. onViewCreated fills the message from shownText and styles the button, both text
 * views and the separator. The fragment itself is the button's click listener, so a tap reaches
 * onClick, which calls provideShowTextComplete.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.UIStyleAttributes

/**
 *  based of [IShowTextViewModel]
 */
internal open class ShowTextFragment<VM>() : BaseSupportFragment(), TSFragment<VM>,
    View.OnClickListener where VM : BaseViewModel, VM : IShowTextViewModel {
    /**
     * Must be set before onViewCreated, since shownText is read there.
     */
    override lateinit var viewModel: @UnsafeVariance VM

    /**
     * Both views are assigned only in onViewCreated, so subclasses may touch them only after that.
     */
    protected lateinit var tvMsg: TextView
    /**
     * Styled here but given no text, so any text comes from a subclass.
     */
    protected lateinit var tvChallengeName: TextView

    @LayoutRes
    override fun provideLayoutView(): Int? = R.layout.ts_generic_show_text

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val attr = UIStyleAttributes(this)

        view.findViewById<Button>(R.id.ts_show_text_btn_send).apply {
            setOnClickListener(this@ShowTextFragment)
            text = this@apply.formatString(uiContext, R.string.ts_gen_continue)
            uiContext.applyStyleToButtons(attr, this)
        }

        tvMsg = view.findViewById<TextView>(R.id.ts_show_text_tv_msg).apply {
            text = viewModel.shownText
        }

        tvChallengeName = view.findViewById(R.id.ts_show_text_tv_challenge_name)

        // The message uses the "highlighted" text style and the challenge name the "totp_code"
        // style, each a tagged copy of the base attributes.
        uiContext.applyStyleToText(attr.copyWithTags("highlighted"), tvMsg)
        uiContext.applyStyleToText(attr.copyWithTags("totp_code"), tvChallengeName)

        uiContext.applyStyleToSectionSeparator(attr, view.findViewById<View>(R.id.ts_generic_show_text_line))
    }

    /**
     * Ignores which view was clicked, since the send button is the only one registered.
     */
    override fun onClick(v: View?) {
        viewModel.provideShowTextComplete()
    }
}
