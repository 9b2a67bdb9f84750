/*
 * Sets the splash title to the organization name from the bound user's branding, and falls back to
 * the app name otherwise.
 */
package com.zalrivia.eac

import android.widget.TextView

import com.zalrivia.eac.act.SplashActivity

class SplashUIApplier : SplashActivity.UIApplierInterface {

    override fun applyScreen(activity: SplashActivity) {
        val viewModel = activity.viewModel

        val tvCompanyName = activity.findViewById<TextView>(R.id.tv_splash_company_name)
        val companyName: CharSequence?
        if (viewModel.isBound()) {
            companyName =  viewModel.provision.userAssociation.branding.organizationName
        } else {
            companyName = null
        }

        // Null and empty names both fall back, so an unbound device and a bound one whose
        // organization name is empty both show the app name.
        tvCompanyName.text = if (companyName.isNullOrEmpty()) {
            activity.getString(com.zalrivia.eac.R.string.app_name)
        } else {
            companyName
        }
    }
}
