/*
 * Shows the details of one managed device, taken from the view model's deviceDetailsObserver, and
 * offers rename and remove actions through dialogs. onViewCreated binds and styles the views, then
 * fills them from the device. The dialogs pass the user's choice to the view model's
 * requestRename, requestRemove or requestRemoveCurrentDevice. Results come back on three observers
 * that observe() registers from onActivityCreated; they update the toolbar intro and title, or
 * call provideCancel once the current device is removed.
 */
package com.ts.sdk.ui.controlflow.session.dm

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.DeviceManagementAction
import com.ts.mobile.sdk.ManagedDevice
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.closeKeyboard
import com.ts.sdk.ui.base.utils.deviceLastAccessLocation
import com.ts.sdk.ui.base.utils.shortCalendarName
import com.ts.sdk.ui.base.utils.showKeyboard
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.DeviceManagementViewModel
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToBodyText
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex

class TSDeviceDetailsFragment<VM : DeviceManagementViewModel> : BaseSupportFragment(),
    TSFragment<VM> {

    override fun provideLayoutView() = R.layout.ts_session_dm_details

    /**
     * Read in onViewCreated, so it must be assigned before the view is created or the lateinit
     * access throws.
     */
    override lateinit var viewModel: VM
    override var screenName: DefaultUIScreen = DefaultUIScreens.DEVICE_MANAGEMENT

    protected lateinit var tvTitle: TextView
    protected lateinit var tvModel: TextView
    protected lateinit var tvVersion: TextView
    protected lateinit var tvLastUsed: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvTitle = view.findViewById(R.id.ts_dd_tv_name)
        // This placeholder stays only if no device is available; otherwise the device name
        // replaces it further down.
        tvTitle.text = formatString("ts_session_dm_details_current_device")
        tvModel = view.findViewById(R.id.ts_dd_tv_model)
        tvVersion = view.findViewById(R.id.ts_dd_tv_version)
        tvLastUsed = view.findViewById(R.id.ts_dd_tv_last_used)
        val tvRename = view.findViewById<TextView>(R.id.ts_dd_btn_rename)
        tvRename.text = formatString("ts_session_dm_details_rename_action")
        val tvCurrent = view.findViewById<TextView>(R.id.ts_dd_tv_current)
        tvCurrent.text = formatString("ts_session_dm_details_current_device")
        val btnRemove = view.findViewById<AppCompatButton>(R.id.ts_dd_btn_remove)
        btnRemove.text = formatString("ts_session_dm_details_remove_action")

        toolbarView.setTitle(R.string.ts_session_dm_details_title)
        toolbarIntro.setDefaultText(R.string.ts_session_dm_details_subtitle)

        val stylesContainer = UIStyleAttributes(this)

        // Each tagged style is built on a copy, so the untagged stylesContainer later used for
        // body text and buttons carries no "title" or "subtitle" tag.
        uiContext.applyStyleToText(stylesContainer.copy().addTag("title"), tvTitle)
        uiContext.applyStyleToText(stylesContainer.copy().addTag("subtitle"), tvCurrent)
        uiContext.applyStyleToBodyText(stylesContainer, tvModel, tvVersion, tvLastUsed)
        uiContext.applyStyleToButtons(stylesContainer, tvRename)
        // The remove button takes its colors from the "remove_button" style: the tint color for
        // its text and the background color as its background tint.
        val rmStyle = uiContext.getStyle(
            stylesContainer.copy().addTag("remove_button"), arrayOf())
        btnRemove.setTextColor(rmStyle.tintColorHex)
        btnRemove.supportBackgroundTintList =
            ColorStateList.valueOf(rmStyle.backgroundColorHex)

        // Without a device the method stops here, after styling: the remove button gets no
        // listener and the texts keep their placeholders.
        val device = viewModel.deviceDetailsObserver.value ?: return

        btnRemove.setOnClickListener {
            remove(device)
        }

        val info = device.info
        // The current device always gets rename, with the extra "button" text style, whatever its
        // availableActions. Other devices get it only when Rename is among their availableActions;
        // every other action is ignored.
        if (info.isCurrent) {
            tvRename.apply {
                uiContext.applyStyleToText(stylesContainer.copy().addTag("button"), this)
                setOnClickListener {
                    rename(device)
                }
                visibility = View.VISIBLE
            }
            tvCurrent.visibility = View.VISIBLE
        } else {
            device.availableActions.forEach {
                when (it) {
                    DeviceManagementAction.Rename -> {
                        tvRename.setOnClickListener {
                            rename(device)
                        }
                        tvRename.visibility = View.VISIBLE
                    }
                    else -> {} // don't handle
                }
            }
        }

        tvTitle.text = info.name
        tvModel.text = info.model
        // For example, an osType of "Android" and an osVersion of "13" give "Android 13".
        tvVersion.text = "${info.osType} ${info.osVersion}"

        tvLastUsed.text = formatString(R.string.ts_session_dm_last_used_date, info.lastAccess.shortCalendarName())
        // When a location exists it is appended after the date, separated by a space; when it is
        // null only the date is shown.
        val location = info.deviceLastAccessLocation(context!!)
        if (location != null) tvLastUsed.text =
            "${tvLastUsed.text} ${formatString(R.string.ts_session_dm_last_used_location, location)}"
    }

    override fun homeNavigationType(): HomeNavigationType {
        // Back is offered only when the parent fragment is itself a DeviceManagementViewModel;
        // otherwise no home navigation is shown.
        return if (parentFragment is DeviceManagementViewModel) HomeNavigationType.Back
        else HomeNavigationType.None
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are registered here, after onViewCreated has bound tvTitle and the toolbar
        // views that their callbacks write to.
        observe()
    }

    /**
     * All three observers share one error rule: UserCanceled resets the intro to its default text,
     * any other error shows the completion's content as negative text, and handling stops. A null
     * completion is ignored.
     */
    fun observe() {
        observe(
            viewModel.renameResultObserver,
            Observer { completion ->
                completion?.let {
                    val error = it.error
                    if (error != null) {
                        if (error.errorCode == AuthenticationErrorCode.UserCanceled) {
                            toolbarIntro.resetToDefaultText()
                        } else {
                            toolbarIntro.setNegativeText(it.content)
                        }
                        return@Observer
                    }
                    // On success the intro shows the content as positive text and the title takes
                    // the name from the returned item, so a new name appears at once.
                    val name = it.item.info.name
                    toolbarIntro.setPositiveText(it.content)
                    tvTitle.text = name
                }
            }
        )

        observe(
            viewModel.removeResultObserver,
            Observer { completion ->
                completion?.let {
                    val error = it.error
                    if (error != null) {
                        if (error.errorCode == AuthenticationErrorCode.UserCanceled) {
                            toolbarIntro.resetToDefaultText()
                        } else {
                            toolbarIntro.setNegativeText(it.content)
                        }
                        return@Observer
                    }
                    // A successful removal also writes the returned device's name into the title.
                    val name = it.item.info.name
                    toolbarIntro.setPositiveText(it.content)
                    tvTitle.text = name
                }
            }
        )

        observe(
            viewModel.currentDeviceRemovedResultObserver,
            Observer { completion ->
                completion?.let {
                    val error = it.error
                    if (error != null) {
                        if (error.errorCode == AuthenticationErrorCode.UserCanceled) {
                            toolbarIntro.resetToDefaultText()
                        } else {
                            toolbarIntro.setNegativeText(it.content)
                        }
                        return@Observer
                    }
                    // After the current device is removed, the screen is not updated;
                    // provideCancel is called on the view model instead.
                    viewModel.provideCancel()
                }
            }
        )
    }

    /**
     * Builds a confirmation dialog from ts_view_dialog, styled through styleBundle's uiContext
     * with "popup" styles: untagged for the background, "title" and "description" for the texts,
     * and "button" for both buttons.
     */
    protected fun remove(md: ManagedDevice) {
        val bundle = styleBundle
        val builder = LayoutInflater.from(requireContext())
            .inflate(R.layout.ts_view_dialog, null, false)
        val dialog = AlertDialog.Builder(requireContext()).setView(builder).create()
        val title = builder.findViewById<TextView>(R.id.ts_view_tv_title)
        val message = builder.findViewById<TextView>(R.id.ts_view_tv_message)
        val titleText = formatString(
            R.string.ts_session_dm_item_action_dialog_remove_title,
            md.info.name
        )
        val messageText =
            formatString(R.string.ts_session_dm_item_action_dialog_remove_message)
        title.text = titleText
        message.text = messageText

        val styles = UIStyleAttributes(bundle, "popup")

        bundle.uiContext.applyStyleToText(
            styles.copyWithTags("title"),
            title
        )
        bundle.uiContext.applyStyleToText(
            styles.copyWithTags("description"),
            message
        )

        val containerStyle = bundle.uiContext.getStyle(
            styles.copy(), arrayOf())
        builder.setBackgroundColor(containerStyle.backgroundColorHex)

        val groupStyle = bundle.uiContext.getStyle(
            styles.copyWithTags("button"), arrayOf())
        val cancelText = formatString(R.string.ts_gen_cancel)
        val approveText = formatString(R.string.ts_session_dm_item_action_dialog_remove_cta)

        // Cancel only dismisses the dialog; no request is sent.
        val tvCancel = builder.findViewById<TextView>(R.id.ts_view_btn_default_cta)
        tvCancel.text = cancelText
        tvCancel.setTextColor(groupStyle.tintColorHex)
        tvCancel.visibility = View.VISIBLE
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }

        title.text = titleText
        message.text = messageText

        // The approve button is filled, shown and wired only when approveText is non-null.
        approveText?.let {
            val tvApprove = builder.findViewById<TextView>(R.id.ts_view_btn_second_cta)
            tvApprove.text = it
            tvApprove.setTextColor(groupStyle.tintColorHex)
            tvApprove.visibility = View.VISIBLE
            tvApprove.setOnClickListener {
                // The request is chosen by whether the device is the current one. The dialog
                // closes right after the request, without waiting for its result.
                if (md.info.isCurrent)
                    viewModel.requestRemoveCurrentDevice(md)
                else
                    viewModel.requestRemove(md)
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Builds the rename dialog with the platform AlertDialog and shows it at once, then opens the
     * keyboard on the name field if the fragment still has an activity.
     */
    protected fun rename(md: ManagedDevice) {
        val builder = LayoutInflater.from(context)
            .inflate(R.layout.ts_session_dm_details_rename, null, false)

        val title = builder.findViewById<TextView>(R.id.ts_dd_rename_tv_title)
        val newName = builder.findViewById<AppCompatEditText>(R.id.ts_dd_rename_et)
        val cancel = builder.findViewById<Button>(R.id.ts_dd_rename_btn_close)
        val rename = builder.findViewById<Button>(R.id.ts_dd_rename_btn_rename)
        title.text = formatString("ts_session_dm_item_action_dialog_rename_title", md.info.name)
        cancel.text = formatString("ts_gen_cancel")
        rename.text = formatString("ts_session_dm_item_action_dialog_rename_cta")

        val dialog = android.app.AlertDialog.Builder(context)
            .setView(builder)
            .show()

        activity?.let {
            it.showKeyboard(newName)
        }

        rename.setOnClickListener {
            // Surrounding spaces are removed, so "  Tablet " is sent as "Tablet". An empty or
            // blank field is sent as an empty string, with no check here.
            val fullName = newName.text.toString().trim()
            viewModel.requestRename(fullName, md)
            // Both buttons close the keyboard before dismissing the dialog, so it does not stay
            // open over the details screen.
            closeKeyboard(newName)
            dialog.dismiss()
        }

        cancel.setOnClickListener {
            closeKeyboard(newName)
            dialog.dismiss()
        }

        // Styling runs after show(), but it changes the same inflated view the dialog displays.
        // The field's underline takes the line color of the "input" and "focused" style, and its
        // text takes that style's tint color.
        val stylesContainer = UIStyleAttributes(this, "popup")
        val containerStyle = uiContext.getStyle(stylesContainer, arrayOf())
        builder.setBackgroundColor(containerStyle.backgroundColorHex)
        uiContext.applyStyleToButtons(stylesContainer, cancel, rename)
        val inputStyle = uiContext.getStyle(stylesContainer, arrayOf("input", "focused"))
        newName.supportBackgroundTintList = ColorStateList.valueOf(inputStyle.lineColorHex)
        newName.setTextColor(inputStyle.tintColorHex)
    }
}
