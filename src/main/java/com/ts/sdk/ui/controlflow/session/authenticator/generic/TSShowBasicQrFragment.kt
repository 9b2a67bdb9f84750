/*
 * Shows a QR code image that the view model supplies as a base64 string. When the view is created,
 * the image view is looked up, and a non-null base64EncodedImage is decoded into it with
 * base64ToBitmap. A null value leaves the image view as the layout defines it.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.annotation.LayoutRes

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.utils.base64ToBitmap
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment

/** This Fragment will display a QR Code
 in an ImageView.
*/
open class TSShowBasicQrFragment<VM> : BaseSupportFragment(), TSFragment<VM> where VM : BaseViewModel, VM : IShowBasicQrViewModel {

    @LayoutRes
    override fun provideLayoutView(): Int = R.layout.ts_generics_show_polling_qr

    override lateinit var viewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // display QR code with the given image
        val qrImageView = view.findViewById<ImageView>(R.id.ts_show_polling_qr_iv)
        // Read only once, at view creation, so later changes to base64EncodedImage are not
        // displayed.
        viewModel.base64EncodedImage?.let {
            qrImageView.base64ToBitmap(it)
        }
    }
}
