/*
 * Shows a pending mobile approval for the user to approve or deny, with an optional map of where
 * the request came from. onCreateView inflates two content views, details and map, and attaches
 * only the details one; switchScreen later swaps them by toggling the view model's screenType.
 * onViewCreated looks up and styles the widgets, then subscribes to the view model's timer,
 * screen-switch and pending-approval LiveData, so viewModel must be assigned before the view is
 * created. Each pending approval fills the rows and maps, timer ticks and onResume apply the
 * expiring or expired look, and button clicks go back to the view model as approve, deny or cancel
 * requests.
 */
package com.ts.sdk.ui.controlflow.session.approval

import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.ts.mobile.sdk.ManagedMobileApproval
import com.ts.mobile.sdk.MobileApproval
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.calendarNameWithTime
import com.ts.sdk.ui.base.utils.getAddress
import com.ts.sdk.ui.base.utils.getIconFromResource
import com.ts.sdk.ui.base.utils.getMapIcon
import com.ts.sdk.ui.base.utils.secondsToTime
import com.ts.sdk.ui.uihandler.ApprovalViewModel
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.base.BaseFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToBodyText
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex
import timber.log.Timber

/**
 * The "default" Approval screen details fragment.
 */
@Suppress("LargeClass","TooManyFunctions")
open class TSApprovalDetailsFragment<VM> : BaseFragment(),
        TSFragment<VM>,
        TSView, View.OnClickListener
        where VM : TSViewModel<*>, VM: ApprovalViewModel {

    override var screenName: DefaultUIScreen = DefaultUIScreens.APPROVAL

    // Read in onViewCreated, onResume and onClick, so it must be set before onViewCreated runs or
    // the lateinit access throws.
    override lateinit var viewModel: VM

    // containerView is the root returned by the base layout; detailsView and mapView are each
    // inflated once and kept, so switchScreen can swap them without inflating again.
    private lateinit var containerView: FrameLayout
    private lateinit var detailsView: View
    private lateinit var mapView: View

    private lateinit var vHeader: View
    private lateinit var tvHeaderTitle: TextView
    private lateinit var ivHeaderIcon: ImageView
    private lateinit var vDetails: View
    private lateinit var vFooter: View
    private lateinit var btnDeny: Button
    private lateinit var btnApprove: Button
    private lateinit var viewExpiry: View
    private lateinit var tvExpired: TextView
    private lateinit var ivExpired: ImageView

    // Tint taken from the "error" style in onViewCreated and applied to the expiry text once the
    // approval is expiring or expired; stays 0 until onViewCreated sets it.
    private var errorTextColor = 0

    // Latest value of lastPendingApprovalObserver; onClick passes it to requestApprove or
    // requestDeny, so it must be non-null when a button is clicked before expiry.
    private var pendingApproval: ManagedMobileApproval? = null

    override fun provideLayoutView(): Int {
        return R.layout.ts_session_approval_details
    }

    @Suppress("ReturnCount")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The base class inflates the layout from provideLayoutView; the cast requires that
        // layout's root to be a FrameLayout.
        containerView = super.onCreateView(inflater, container, savedInstanceState) as FrameLayout
        // Both content views are inflated with attachToRoot false so that they can be attached
        // later by hand.
        detailsView = inflater.inflate(R.layout.ts_session_approval_details_main, container, false)
        mapView = inflater.inflate(R.layout.ts_session_approval_details_map, container, false)

        // Only the details view is attached at first; the map view stays detached until
        // switchScreen is called.
        val vDetailsContainer = containerView.findViewById<FrameLayout>(R.id.ts_session_approval_details_container)
        vDetailsContainer.addView(detailsView)
        return containerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vHeader = view.findViewById(R.id.ts_approval_header)
        tvHeaderTitle = vHeader.findViewById(R.id.ts_approval_header_title)
        ivHeaderIcon = vHeader.findViewById(R.id.ts_approval_header_icon)

        vDetails = view.findViewById(R.id.ts_approval_details_layout)

        vFooter = view.findViewById(R.id.ts_approval_footer)
        viewExpiry = vDetails.findViewById(R.id.ts_approval_expiry)
        tvExpired = viewExpiry.findViewById(R.id.ts_approval_item_content)
        ivExpired = viewExpiry.findViewById(R.id.ts_approval_item_icon)
        btnApprove = view.findViewById(R.id.ts_approval_btn_approve)
        btnApprove.text = viewModel.formatString(R.string.ts_session_approval_approve)
        btnApprove.setOnClickListener(this)
        btnDeny = view.findViewById(R.id.ts_approval_btn_deny)
        btnDeny.text = viewModel.formatString(R.string.ts_session_approval_deny)
        btnDeny.setOnClickListener(this)

        // Style variants are derived from one base by tags: "title" plus "highlighted" for the
        // header, "row" for the separators and "error" for the expiry colour.
        val styleAttributes = UIStyleAttributes(fragment = this)
        val uiContext = uiContext
        uiContext.applyStyleToText(styleAttributes.copyWithTags("title", "highlighted"),
                tvHeaderTitle)
        uiContext.applyStyleToButtons(styleAttributes, btnDeny, btnApprove)
        val rowAttributes = styleAttributes.copyWithTags("row")
        uiContext.applyStyleToSectionSeparator(rowAttributes,
                view.findViewById(R.id.ts_approval_header_separator),
                view.findViewById(R.id.ts_approval_footer_separator))
        errorTextColor = uiContext.getStyle(styleAttributes.copyWithTags("error"), arrayOf()).tintColorHex

        // Runs after the header icon view is found, since setLogoIcon writes to ivHeaderIcon.
        setLogoIcon()

        // Each tick carries the seconds left; a null value is ignored. Any state other than
        // Not_Expired turns the expiry row red, and Expired additionally replaces the text and
        // buttons. For example, a tick of 30 while Expiring gives red styling plus the "expires"
        // text with 30 formatted by secondsToTime.
        observe(ld = viewModel.timerObserver,
                observer = object : Observer<Int> {
                    override fun onChanged(left: Int?) {
                        left?.let {
                            if (viewModel.expiryState != TSApprovalViewModel.ExpiryState.Not_Expired) {
                                setUiToExpiringOrExpired()
                            }
                            if (viewModel.expiryState == TSApprovalViewModel.ExpiryState.Expired) {
                                setExpiredState(view)
                            } else {
                                showTimeLeft(view, left)
                            }
                        }
                    }
                })

        // Every emission toggles between the details and map views, whatever the current one is.
        observe(ld = viewModel.switchToDetailsObserver,
                observer = object : Observer<Unit> {
                    override fun onChanged(t: Unit?) {
                        switchScreen()
                    }
                })

        // The value is read back from the LiveData; a null one clears pendingApproval and leaves
        // the screen as it was drawn.
        observe(ld = viewModel.lastPendingApprovalObserver,
                observer = object : Observer<ManagedMobileApproval?> {
                    override fun onChanged(approval: ManagedMobileApproval?) {
                        pendingApproval = viewModel.lastPendingApprovalObserver.value
                        pendingApproval?.let {
                            showApproval(view, it.approval)
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume() expiryState = ${viewModel.expiryState}")
        // Re-applies the expiry look on return to the fragment, so an approval that expired while
        // the fragment was paused shows as expired without waiting for the next tick.
        if (viewModel.expiryState != TSApprovalViewModel.ExpiryState.Not_Expired) {
            setUiToExpiringOrExpired()
        }
        if (viewModel.expiryState == TSApprovalViewModel.ExpiryState.Expired) {
            setExpiredState(view)
        }
    }

    @Suppress("ComplexMethod")
    override fun onClick(v: View) {
        // Once expired the deny button is hidden and approve reads as close, so any click cancels;
        // before that the clicked view's id picks approve or deny.
        if (viewModel.expiryState == TSApprovalViewModel.ExpiryState.Expired) {
            viewModel.provideCancel()
        } else {
            when (v.id) {
                R.id.ts_approval_btn_approve -> viewModel.requestApprove(pendingApproval!!)
                R.id.ts_approval_btn_deny -> viewModel.requestDeny(pendingApproval!!)
            }
        }
    }

    // Fills the five rows in a fixed order, hiding those with no content, then sets up both maps
    // only when the location passes isValidLocation.
    private fun showApproval(view: View, approval: MobileApproval) {
        Timber.d("showApproval, approval = %s", approval.approvalId)
        tvHeaderTitle.text = approval.title
        fillItemRow(view, approval, R.id.ts_approval_username,
                R.string.ts_session_approval_username,R.drawable.ts_ic_user_ma)
        fillItemRow(view, approval, R.id.ts_approval_service,
                R.string.ts_session_approval_service, R.drawable.ts_ic_service)
        fillItemRow(view, approval, R.id.ts_approval_description,
                R.string.ts_session_approval_description, R.drawable.ts_ic_description)
        fillItemRow(view, approval, R.id.ts_approval_device,
                R.string.ts_session_approval_requested_device, R.drawable.ts_ic_device_mobile_ma)
        fillItemRow(view, approval, R.id.ts_approval_expiry,
                R.string.ts_session_approval_expiry, R.drawable.ts_ic_expiry)
        // Location
        val location = approval.location
        Timber.d("address = ${location?.latitude} ${location?.longitude}")
        // The address lookup needs an attached context; without one the address is null and the
        // maps are still set up.
        if (isValidLocation(location)) {
            val context = context
            val address = if (context != null) {
                context.getAddress(location.latitude, location.longitude)
            } else {
                null
            }

            initMapRow(view, location, address)
            initFullMap(location, address)
        } else {
            val vSmallMap: View = view.findViewById(R.id.ts_view_approval_small_map)
            vSmallMap.visibility = View.INVISIBLE // Still keeps the views' dimensions and size on the screen
        }
    }

    // A row with content gets its icon, a highlighted title from resTitleId and the content as
    // body text; a row with null content is set to GONE, which, unlike the INVISIBLE used for the
    // small map, frees its space.
    private fun fillItemRow(rootView: View, approval: MobileApproval, rowViewId: Int, resTitleId: Int, resIconId: Int) {
        val content = getContent(rowViewId, approval)
        if (getContent(rowViewId, approval) != null) {
            val handler = this
            val styleAttributes = UIStyleAttributes(handler, "row")
            val vDeviceRow = rootView.findViewById<View>(rowViewId)
            vDeviceRow.findViewById<ImageView>(R.id.ts_approval_item_icon).setImageResource(resIconId)

            val vTitle: TextView = vDeviceRow.findViewById(R.id.ts_approval_item_title)
            val uiContext = handler.uiContext
            uiContext.applyStyleToText(styleAttributes.copyWithTags("highlighted",),
                    vTitle)
            vTitle.text = vTitle.formatString(uiContext, resTitleId)

            val vContent: TextView = vDeviceRow.findViewById(R.id.ts_approval_item_content)
            uiContext.applyStyleToBodyText(styleAttributes, vContent)
            vContent.text = content
        } else {
            val vDeviceRow = rootView.findViewById<View>(rowViewId)
            vDeviceRow.visibility = View.GONE
        }
    }

    // Maps a row id to its text; an unknown id gives null. Any exception while building the text
    // is printed and the value set so far is returned, often null, which hides the row.
    private fun getContent(rowId: Int, approval: MobileApproval): String? {
        var deviceContent: String? = null
        try {
            when (rowId) {
                R.id.ts_approval_username -> {
                    deviceContent = viewModel.userId
                }
                R.id.ts_approval_service -> {
                    deviceContent = approval.source
                }
                R.id.ts_approval_description -> {
                    deviceContent = approval.details
                }
                R.id.ts_approval_device -> {
                    // The device row is filled only when the origin device has a lastAccessed
                    // time; otherwise it stays null and the row is hidden even if an alias exists.
                    val deviceLastUsed = approval.originDevice?.lastAccessed?.let {
                        it.calendarNameWithTime()
                    }
                    if (deviceLastUsed != null) {
                        // Null parts are dropped before joining: alias "Phone A", osType "Android"
                        // and a null osVersion give "Phone A, Android", followed on a new line by
                        // the last-used text.
                        deviceContent = listOfNotNull(
                                approval.originDevice?.alias,
                                approval.originDevice?.osType,
                                approval.originDevice?.osVersion
                        )
                                .joinToString(", ")
                        deviceContent = listOfNotNull(deviceContent,
                                formatString(R.string.ts_session_dm_last_used_date, deviceLastUsed))
                                .joinToString("\n")
                    }
                }
                R.id.ts_approval_expiry -> {
                    // A single space keeps the expiry row non-null and visible; its real text
                    // comes later from showTimeLeft or setExpiredState through tvExpired.
                    deviceContent = " "
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceContent
    }

    private fun isValidLocation(location: Location?): Boolean {
        // Both coordinates must be non-zero: (0.0, 12.5) is rejected just like a null location,
        // and then no map is set up.
        return location != null && location.latitude != 0.0 && location.longitude != 0.0
    }

    // Makes the location header visible, wires its expand wrapper to switchScreen and shows and
    // loads the small map on the details view.
    private fun initMapRow(view: View, location: Location, address: String?) {
        val handler = this
        // location header
        val vHeader: View = view.findViewById(R.id.ts_approval_location_header)
        vHeader.visibility = View.VISIBLE
        vHeader.setBackgroundResource(R.color.ts_components_background)
        val vTitle: TextView = vHeader.findViewById(R.id.ts_approval_location_title)
        vTitle.text = view.formatString(handler.uiContext, R.string.ts_session_approval_requested_location)

        vHeader.findViewById<View>(R.id.ts_approval_location_expand_wrapper).setOnClickListener(View.OnClickListener {
            switchScreen()
        })

        // Map
        val vSmallMap: View = view.findViewById(R.id.ts_view_approval_small_map)
        vSmallMap.visibility = View.VISIBLE
        initMap(R.id.ts_view_approval_small_map, location, address)
    }

    // Works on mapView while it may still be detached, so the collapse button, address text and
    // full map are ready before the first switch to the map.
    private fun initFullMap(location: Location, address: String?) {
        // Collapse icon
        val vCollapseButton: ImageView = mapView.findViewById(R.id.ts_approval_location_expand)
        vCollapseButton.setImageResource(R.drawable.ts_ic_collapse_new)
        vCollapseButton.setOnClickListener {
            switchScreen()
        }
        // Address
        val vAddress: TextView = mapView.findViewById(R.id.ts_session_approval_map_address)
        vAddress.text = address
        // Map
        initMap(R.id.ts_session_approval_full_map, location, address)
    }

    // Looks up the SupportMapFragment by id among child fragments; the cast requires it to exist.
    // When the map is ready it marks the location and centres the camera there, and a null map is
    // ignored.
    private fun initMap(resMapId: Int, location: Location, address: String?) {
        val mapFragment = childFragmentManager.findFragmentById(resMapId) as SupportMapFragment
        mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap?) {
                googleMap?.let {
                    val locationLatLng = LatLng(location.latitude, location.longitude)
                    googleMap.addMarker(MarkerOptions().position(locationLatLng).title("My location"))
                    // Only the small map gets the second marker, a bitmap built from the address
                    // text, anchored at (1.2, 0) so it sits beside the point rather than on it.
                    if (resMapId == R.id.ts_view_approval_small_map) {
                        val context = context
                        val mapIcon: Bitmap? = if (context != null) {
                            context.getMapIcon(address!!)
                        } else {
                            null
                        }
                        val iconMarker = MarkerOptions().position(locationLatLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(mapIcon))
                                .anchor(1.2f, 0f)
                        googleMap.addMarker(iconMarker)
                    }
                    // moveCamera changes only the centre, not the zoom level.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(locationLatLng))
                }
            }
        })
    }

    // Nothing happens when the view is null; otherwise the seconds left are formatted with
    // secondsToTime into the expiry text.
    private fun showTimeLeft(view: View?, time: Int) {
        view?.let {
            tvExpired.text = it.formatString(uiContext, R.string.ts_session_approval_request_expires_time,
                    time.secondsToTime())
        }
    }

    // Besides the text, the deny button is hidden and approve is relabelled close, which matches
    // onClick sending every expired click to provideCancel.
    private fun setExpiredState(view: View?) {
        view?.let {
            tvExpired.text = it.formatString(uiContext,
                    R.string.ts_session_approval_request_has_expired)
            btnDeny.visibility = View.GONE
            btnApprove.text = it.formatString(uiContext, R.string.ts_gen_close)
        }
    }

    // Changes only the colour and icon, not the text, so it serves both the expiring and the
    // expired state.
    private fun setUiToExpiringOrExpired() {
        tvExpired.setTextColor(errorTextColor)
        val expiredResourceId: Int = R.drawable.ts_ic_expired
        ivExpired.setImageResource(expiredResourceId)
    }

    // The toggle is decided from screenType before swapping: Details becomes Map and shows
    // mapView, any other value becomes Details and shows detailsView. Whatever the root container
    // holds is then replaced by the chosen view.
    private fun switchScreen() {
        viewModel.screenType = if (viewModel.screenType == ApprovalViewModel.ScreenType.Details) {
            ApprovalViewModel.ScreenType.Map
        } else {
            ApprovalViewModel.ScreenType.Details
        }
        val nextView = if (viewModel.screenType == ApprovalViewModel.ScreenType.Details) {
            detailsView
        } else {
            mapView
        }
        containerView.removeAllViews()
        containerView.addView(nextView)
        containerView.invalidate()
    }

    // Takes imageUrl from the "icon" and "screen_approval" style and first tries it as a local
    // resource; only when that fails does it fall back to a downloaded bitmap or the default logo.
    private fun setLogoIcon() {
        val context = context
        val iconStyle = uiContext.getStyle(mutableListOf("icon", "screen_approval"))

        val imageUrl = iconStyle.imageUrl
        Timber.d("Icon uri = %s", imageUrl)
        val resId = if (context != null) {
            context.getIconFromResource(imageUrl)
        } else {
            null
        }
        // A null or 0 id counts as no local resource, and the code then takes the download path.
        if (resId != null && resId != 0) {
            ivHeaderIcon.setImageResource(resId)
        } else {
            // Subscribes before starting the download so the result is not missed; a null bitmap
            // shows the default logo.
            observe(viewModel.logoIconObserver, object : Observer<Bitmap?> {
                override fun onChanged(bitmap: Bitmap?) {
                    val logoBitmap: Bitmap? = viewModel.logoIconObserver.value
                    if (logoBitmap != null) {
                        ivHeaderIcon.setImageBitmap(logoBitmap)
                    } else {
                        ivHeaderIcon.setImageResource(R.drawable.ts_ic_your_logo)
                    }
                }
            })

            // Without a URL nothing is downloaded and the default logo is shown at once.
            if (imageUrl != null) {
                viewModel.downloadLogoIcon(imageUrl)
            } else {
                ivHeaderIcon.setImageResource(R.drawable.ts_ic_your_logo)
            }
        }
    }
}
