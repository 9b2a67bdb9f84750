/*
 * Shows a TOTP code that has no time window. On view creation it sets the toolbar title and intro
 * text, binds and styles the icon and the code label, and then subscribes to the view model's
 * LiveData. Each value from codeObserver rewrites the code label. Each non-null value from
 * newCanonicalMessageObserver fills a floating popup and makes it visible. The view model type is
 * generic, so subclasses can supply any TotpViewModel, but it must be assigned before
 * onViewCreated, because that lateinit property is read there.
 */
package com.ts.sdk.ui.controlflow.session.totp

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.utils.setDrawableTintList
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.uihandler.TotpViewModel
import com.ts.sdk.ui.views.FloatingPopupView
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.UIStyleUtils
import com.ts.sdk.ui.views.styles.tintColorHex

import timber.log.Timber

/**
 * The Fragment class for TOTP generation when the TOTP user is not bound.
 * This will display the code provided by the SDK.
 */
internal open class TSTotpGenerationUnboundFragment<VM: TotpViewModel> : BaseSupportFragment(), TSFragment<VM> {

    /**
     * Bound in onViewCreated; reading either view before then throws, as they are lateinit.
     */
    protected lateinit var ivCode: ImageView
    protected lateinit var tvCode: TextView
    /**
     * Stays null until the first non-null message arrives; after that the cached popup is reused,
     * so its style bundle is applied only once.
     */
    protected var floatingPopup: FloatingPopupView? = null
    override var screenName: DefaultUIScreen = DefaultUIScreens.TOTP_GENERATION

    override lateinit var viewModel : VM

    override fun provideLayoutView(): Int? = R.layout.ts_session_totp_unbound

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarView.title = formatString(R.string.ts_session_totp_unbound_title)
        toolbarIntro.setDefaultText(R.string.ts_session_totp_unbound_content)

        ivCode = view.findViewById(R.id.ts_totp_unbound_iv_icon)
        tvCode = view.findViewById(R.id.ts_totp_unbound_tv_code)

        val attributes = UIStyleAttributes(this)
        // The "icon" style tints the image view's background drawable, not its image content.
        uiContext.getStyle(attributes, arrayOf("icon")).let {
            ivCode.background.setDrawableTintList(it.tintColorHex)
        }
        uiContext.getStyle(attributes, arrayOf("totp_canonical")).let {
            UIStyleUtils.applyStyleToTextView(tvCode, it)
        }

        // Only the code field of each TSDTotpCode is shown here, inserted into the unbound code
        // format string.
        observe(viewModel.codeObserver) {
            tvCode.text = formatString(R.string.ts_session_totp_unbound_code, it.code)
        }

        observe(viewModel.newCanonicalMessageObserver) {
            if (it != null ){
                // The popup is looked up and styled lazily on the first message
                val fp = floatingPopup ?: view.findViewById<FloatingPopupView>(R.id.ts_totp_unbound_fp_message).also { popup ->
                    popup.applyStyleBundle(popup.styleBundle)
                    floatingPopup = popup
                }
                fp.setMessage(it)
                fp.visibility = View.VISIBLE
            }else{
                // A null message only logs, so a popup that is already showing keeps its previous
                // text.
                Timber.e("Message is null. ")
            }
        }
    }

    /**
     * Navigation from this screen is always Back, whatever the state of the view model.
     */
    override fun homeNavigationType(): HomeNavigationType = HomeNavigationType.Back
}
