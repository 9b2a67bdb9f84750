package com.ts.sdk.ui.views

import android.graphics.ImageFormat
import android.os.Build
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import timber.log.Timber

/**
 * Interprets images (frames) from camera stream and updates view.
 */
internal class QrCodeAnalyzer(
        /** View to invoke when QR code is detected.  */
        var view: QrScannerView) : ImageAnalysis.Analyzer {

    /**
     * Valid formats that this analyzer is prepared to process.
     */
    private val yuvFormats = mutableListOf(ImageFormat.YUV_420_888)

    /**
     * Restricting the reader to QR codes avoids trying every barcode format on each frame.
     */
    private val reader = MultiFormatReader().apply {
        // Only decode QR codes
        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to arrayListOf(
                BarcodeFormat.QR_CODE))
        setHints(hints)
    }


    init {
        // Check hardware support and add accordingly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // These two formats only exist from API 23.
            yuvFormats.addAll(
                    listOf(ImageFormat.YUV_422_888, ImageFormat.YUV_444_888))
        }
    }
    override fun analyze(image: ImageProxy) {

        // Validate front image format (only Y channel (grayscale) is used)
        if (image.format !in yuvFormats) {
            Timber.e("analyze: Expected YUV, now = " + image.format)
            return
        }

        val planes = image.planes

        // Our use case only uses Y plane (index 0).
        val yBuffer = planes[0].buffer
        val data = yBuffer.toByteArray()

        // Construct representation of lumina data used for processing
        val luminanceSource = PlanarYUVLuminanceSource(
                data, image.width, image.height, 0, 0,
                image.width, image.height, false)

        // Construct bitmap from Y luminance source
        val binaryBitmap = BinaryBitmap(HybridBinarizer(luminanceSource))

        // Attempt to decode result from bitmap
        try {
            // Throws NotFoundException when no QR code is in the frame. This is treated as a hint,
            // not an error.
            val result = reader.decode(binaryBitmap)

            // Extracts base 64 portion from QR result
            result?.text?.let { it.toBase64()?.let {
                // Base 64 found; send result to delegate and invoke callback
                view.listener.onNewHint(view, null)
                view.listener.onAcquisitionComplete(view, it)
                view.cancelScan()
                view.cancelScan()
                // Report hint that QR is invalid
            } ?: reportHint()
            } ?: reportHint()
            // Report hint that QR is invalid
        } catch (e: NotFoundException) {
            reportHint()
            // Analysis failed; report error
        } catch (e: Exception) {
            view.listener.onAcquisitionError(view, e)
        }

        // Closing releases the frame so the analyzer receives the next one.
        image.close()
    }

    /**
     * Report the view's default hint to the listener; this is a strictly visual
     * change and does not complete the existing scan.
     */
    internal fun reportHint() {
        view.listener.onNewHint(view,
                view.defaultHint)
    }
}
