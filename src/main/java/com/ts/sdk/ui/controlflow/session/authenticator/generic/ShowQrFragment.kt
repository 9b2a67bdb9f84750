/*
 * A fragment that shows a QR image and a continue button for a view model implementing
 * IShowQrViewModel. In onViewCreated, the base64 string from the view model is decoded into the
 * layout's ImageView. The button and section separator are then styled from this fragment's
 * UIStyleAttributes. A tap reports completion back to the view model.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.utils.base64ToBitmap
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.UIStyleAttributes

/**
 *  based of [IShowQrViewModel], this class is responsible to show QR image
 */
internal open class ShowQrFragment<VM>() : BaseSupportFragment(), TSFragment<VM> where
VM : TSViewModel<*>,
VM : IShowQrViewModel {
    // Must be assigned before onViewCreated runs, or reading it throws.
    override lateinit var viewModel: @UnsafeVariance VM

    @LayoutRes
    override fun provideLayoutView(): Int? = R.layout.ts_generic_show_qr

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val iv = view.findViewById<ImageView>(R.id.ts_show_qr_iv)

        iv.base64ToBitmap(viewModel.base64EncodedImage())

        val attr = UIStyleAttributes(this)

        view.findViewById<TextView>(R.id.ts_show_qr_btn_continue).apply {
            // The tap only notifies the view model. Nothing on screen changes here.
            setOnClickListener { viewModel.provideQrComplete() }
            uiContext.applyStyleToButtons(attr, this)
            text = this@apply.formatString(uiContext, R.string.ts_gen_continue)
        }

        uiContext.applyStyleToSectionSeparator(attr, view.findViewById<View>(R.id.ts_generic_show_qr_line))
    }

}
