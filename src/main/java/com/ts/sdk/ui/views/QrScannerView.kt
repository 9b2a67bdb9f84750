/*
 * Shows a camera preview that scans QR codes, with a column of buttons for nearby Bluetooth LE QR
 * beacons laid over it. A caller sets the lifecycle owner and listener with setListener, applies a
 * style bundle, then calls startScan. Once the CameraX provider future completes on the main
 * executor, a preview and an image analysis use case feeding QrCodeAnalyzer are bound to that
 * owner. One process-wide beacon detector and whitelist source live in the companion. While a scan
 * is bound, the view follows the detector and rebuilds buttons for beacons whose device id has a
 * nonzero timestamp in the JSON whitelist; cancelScan or a button press unbinds everything.
 */
package com.ts.sdk.ui.views

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import com.ts.common.internal.core.encryption.pre18.Base64
import com.ts.mobile.sdk.control.BleQrBeaconDetector
import com.ts.sdk.ui.R
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import org.json.JSONObject
import timber.log.Timber
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/**
 * Registers itself as the detector's listener and takes its styleBundle from outside through
 * applyStyleBundle.
 */
class QrScannerView : FrameLayout, BleQrBeaconDetector.Listener, TSBrandingApplierWithStyle {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) :
            super(context, attrs, defStyle, defStyleRes)

    companion object {
        /**
         * Maintain a BLE beacon detection
         */
        private var bleQrDetector: BleQrBeaconDetector? = null

        // Set only together with the detector, so a source passed once the detector exists is
        // ignored; reloadQrBeaconButtons builds nothing while this is null.
        private var defaultWhitelistSource: QrCameraInputViewBleBeaconWhitelistSource? = null

        fun initializeBleQrBeaconSupportWithDefaultWhitelistSource(context: Context,
                                                                   wlSource: QrCameraInputViewBleBeaconWhitelistSource): Boolean {
            // An existing detector short-circuits to true without storing the new whitelist
            // source.
            if (bleQrDetector != null) {
                return true
            }
            // A device without Bluetooth gives a null adapter; then nothing is stored and false is
            // returned.
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (adapter != null) {
                defaultWhitelistSource = wlSource
                // The application context keeps the static detector from referencing an activity.
                bleQrDetector = BleQrBeaconDetector(context.applicationContext, adapter)
                bleQrDetector?.start()
                return true
            }
            return false
        }

        // The Boolean result of the other overload is dropped, so callers can't tell whether
        // beacon support started.
        fun initializeBleQrBeaconSupportWithDefaultWhitelistSource(context: Context) {
            val appContext = context.applicationContext
            initializeBleQrBeaconSupportWithDefaultWhitelistSource(
                    appContext,
                    object : QrCameraInputViewBleBeaconWhitelistSource {
                        // The preferences file and the entry inside it share the same name.
                        fun getPref(): SharedPreferences {
                            return appContext.getSharedPreferences(DefaultUIHandlerHostingContext.KEY_BLE_DEVICE_WHITELIST, Context.MODE_PRIVATE)
                        }

                        // A missing entry yields the "{}" default, an empty object, while stored
                        // text that is not valid JSON makes the JSONObject constructor throw.
                        override fun readCameraInputViewWhiteList(sender: QrScannerView): JSONObject {
                            return JSONObject(getPref()
                                    .getString(DefaultUIHandlerHostingContext.KEY_BLE_DEVICE_WHITELIST,
                                            "{}")!!)
                        }

                        // Replaces the whole stored object; apply writes it asynchronously.
                        override fun updateWhiteList(sender: QrScannerView, wlToWrite: JSONObject) {
                            getPref().edit()
                                    .putString(DefaultUIHandlerHostingContext.KEY_BLE_DEVICE_WHITELIST, wlToWrite.toString())
                                    .apply()
                        }

                    })
        }
    }

    interface Listener {
        fun onAcquisitionComplete(view: QrScannerView, response: String)

        fun onAcquisitionError(view: QrScannerView, error: Throwable)

        fun onNewHint(view: QrScannerView, hint: String?)
    }

    /**
     * Maps beacon device ids to long timestamps; a missing id or a value of 0 means not
     * whitelisted, and larger values sort first.
     */
    interface QrCameraInputViewBleBeaconWhitelistSource {
        fun readCameraInputViewWhiteList(sender: QrScannerView): JSONObject

        fun updateWhiteList(sender: QrScannerView, wlToWrite: JSONObject)
    }

    /**
     * Must be assigned before any whitelisted beacon is shown, since reloadQrBeaconButtons reads
     * it to style the buttons.
     */
    override lateinit var styleBundle: StyleBundle

    /**
     * The camera preview, under the beacon buttons.
     */
    private val previewView = PreviewView(context).also { addView(it) }

    /**
     * Runs the interface's default handling first, then derives defaultHint from the bundle's
     * uiContext.
     */
    override fun applyStyleBundle(styleBundle: StyleBundle, optionalTags: List<String>?) {
        super.applyStyleBundle(styleBundle, optionalTags)

        val context = context
        defaultHint = context.formatString(
                styleBundle.uiContext,
                R.string.ts_session_scan_qr_hint)


    }

    /**
     * Set the scanner listener and initialize BLE QR beacon support.
     *
     * @param lc LifecycleOwner of the owner activity
     */
    fun setListener(lc: LifecycleOwner, listener: Listener) {
        // Both lateinit fields must be set before startScan, whose callback and error path read
        // them.
        this.lifecycle = lc
        this.listener = listener

        initializeBleQrBeaconSupportWithDefaultWhitelistSource(context)
    }

    internal var defaultHint: String = ""

    /**
     * Requested once at construction; startScan, cancelScan and isBound all go through this
     * future.
     */
    internal val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(context)
    /**
     * Both the bind callback and the image analyzer run on the main thread.
     */
    internal val executorService: Executor = ContextCompat.getMainExecutor(context)
    /**
     * One instance is reused across scans: cancelScan clears its analyzer and startScan sets a new
     * one.
     */
    internal val imageAnalysis: ImageAnalysis = ImageAnalysis.Builder().build()

    internal lateinit var listener: Listener
    internal lateinit var lifecycle: LifecycleOwner
    internal var preview: Preview? = null
    /**
     * Set only after bindToLifecycle returns and cleared first thing in cancelScan.
     */
    internal var isBound: Boolean = false

    fun startScan() {
        fun cameraBlock(camera: ProcessCameraProvider) {
            try {
                // A live binding makes a repeated startScan a no-op; if the owner was destroyed,
                // binding is attempted again.
                if (isBound()) {
                    if (lifecycle.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                        Timber.i("startScan: Already bound")
                        return
                    }
                }

                // Beacon buttons follow the scan: the view subscribes here and unsubscribes in
                // cancelScan or on failure.
                bleQrDetector?.also {
                    it.addListener(this)
                    reloadQrBeaconButtons()
                }

                preview = Preview.Builder()
                        .apply {
                            // The target resolution comes from the view's current measured size,
                            // and the rotation from the display when the view is attached.
                            setTargetResolution(Size(measuredWidth, measuredHeight))
                            display?.rotation?.also { setTargetRotation(it) }
                        }
                        .build()
                        .also { it.setSurfaceProvider(previewView.surfaceProvider) }

                imageAnalysis.setAnalyzer(
                        executorService, QrCodeAnalyzer(this@QrScannerView)
                )

                // If this throws, isBound stays false and the catch below runs.
                camera.bindToLifecycle(
                        lifecycle, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis
                )

                isBound = true
            } catch (t: Throwable) {
                Timber.e(t, "startScan: failed with ${t.message}")
                bleQrDetector?.removeListener(this)
                listener.onAcquisitionError(this, t)
            }
        }


        // Binding runs on the main executor once the provider is ready; a destroyed owner is skipped.
        cameraProviderFuture
                .addListener({
                    if (lifecycle.lifecycle.currentState != Lifecycle.State.DESTROYED)
                        cameraBlock(cameraProviderFuture.get())
                }, executorService)
    }

    fun cancelScan() {
        // Nothing can be bound before the provider is ready, and get() would block until then.
        if (!cameraProviderFuture.isDone) return
        cameraProviderFuture.get().also { camera ->
            if (isBound()) {
                isBound = false
                // The preview is dropped so the next startScan builds a fresh one sized to the
                // view.
                preview?.let {
                    camera.unbind(it)
                    preview = null
                }
                camera.unbind(imageAnalysis)
                imageAnalysis.clearAnalyzer()

                bleQrDetector?.also {
                    it.removeListener(this)
                    reloadQrBeaconButtons()
                }
            } else {
                Timber.i("cancelScan: stopped. image isn't bound")
            }
        }
    }

    fun isBound(): Boolean {
        // Blocks until the camera provider is ready, so callers reach it only after the future
        // completes, as in the bind callback and after the isDone check in cancelScan.
        return cameraProviderFuture.get()
                .let { camera -> preview?.let { camera.isBound(it) } ?: false &&
                        camera.isBound(imageAnalysis) &&
                        isBound
                }
    }

    /**
     * Created on the first reload that finds beacons and reused afterwards, with its children
     * rebuilt each time.
     */
    internal var bleView: LinearLayout? = null

    private fun reloadQrBeaconButtons() {
        
        val detector = bleQrDetector ?: return

        val wl = defaultWhitelistSource?.readCameraInputViewWhiteList(this) ?: return

        // Sorting and iterating run on a copied snapshot; an empty snapshot returns before the
        // layout is touched.
        detector.detectedBeacons.toList()
                .also {
                    if (it.isEmpty()) {
                        Timber.d("reloadQrBeaconButtons: no detected Beacons found")
                        return
                    }
                }
                .sortedWith(object : Comparator<BleQrBeaconDetector.BleQrBeaconInfo> {
                    // whitelisted beacons first, most recently whitelisted on top
                    override fun compare(first: BleQrBeaconDetector.BleQrBeaconInfo,
                                         second: BleQrBeaconDetector.BleQrBeaconInfo): Int {
                        // Comparing second to first gives descending timestamps, with missing ids
                        // counting as 0; for example, A=100, B absent and C=250 sort to C, A, B.
                        return wl.optLong(second.beaconDeviceId, 0).compareTo(wl.optLong(first.beaconDeviceId, 0))
                    }
                })
                .also { beacons ->
                    val bleLayout = bleView
                            ?.also {
                                it.removeAllViews()
                            } ?: LinearLayout(context)
                            .also { layout ->
                                layout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layout.orientation = LinearLayout.VERTICAL
                                // Added after previewView, so the column is drawn over the camera
                                // preview, along the top.
                                addView(layout)
                                bleView = layout
                            }

                    val createdButtons = arrayListOf<Button>()

                    for (info in beacons) {
                        val timestamp = wl.optLong(info.beaconDeviceId, 0)

                        // Because of the descending sort, the first 0 marks the end of the
                        // whitelisted beacons; with C, A, B above, only C and A get buttons.
                        if (timestamp == 0L) {
                            break; // all found whitelist stuff occupy the start of the list
                        }

                        val button = Button(context)
                        button.text = info.origin

                        Timber.d("reloadQrBeaconButtons: found qr named ${info.origin} with qr ${info.qrCode}")

                        button.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val line = info.qrCode
                                // Unbinding first stops frames reaching the analyzer before the
                                // listener receives the beacon's QR text.
                                cancelScan()
                                listener.onAcquisitionComplete(this@QrScannerView, line)
                            }
                        })

                        bleLayout.addView(button)
                        createdButtons.add(button)
                    }

                    // Styles the new buttons together; the list is empty when no detected beacon
                    // is whitelisted.
                    styleBundle.uiContext.applyStyleToButtons(UIStyleAttributes(styleBundle), createdButtons)
                }
    }

    /**
     * The detector calls this when its detected beacons change, and the button column is rebuilt
     * from scratch.
     */
    override fun onDetectedQrsChanged(detector: BleQrBeaconDetector?) {
        reloadQrBeaconButtons()
    }

}

/**
 * Rewinding first means the result holds every byte from position 0 up to the limit, whatever was
 * read before, and the position ends at the limit.
 */
internal fun ByteBuffer.toByteArray(): ByteArray {
    rewind()
    var data = ByteArray(remaining())
    get(data)
    return data
}

/**
 * Returns the Base64 of the UTF-8 bytes with line breaks removed, so the result stays on one line;
 * on any exception the input string comes back unchanged.
 */
internal fun String.toBase64(): String = try {
    toByteArray(charset("UTF-8")).let {
        Base64.encodeToString(it, Base64.DEFAULT).replace("\n","") }
} catch (t: Exception){
    Timber.e("fromBase64() parsing failed. reason: ${t.message}")
    this
}
