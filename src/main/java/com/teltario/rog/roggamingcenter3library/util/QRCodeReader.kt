/*
 * Scans camera frames for QR codes with ML Kit and passes the raw value of the first code that
 * starts with a fixed prefix to the callback. After a report, further matches are ignored until
 * reset() is called, so one scan session yields one result.
 */
package com.teltario.rog.roggamingcenter3library.util

import android.media.Image

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class QRCodeReader(private val callback: QRCodeDecodeCallback) {

    interface QRCodeDecodeCallback {
        fun onDecode(result: String)
    }

    private val scanner: BarcodeScanner
    /**
     * Cleared after the first match and restored only by reset().
     */
    private var isScanning = true

    init {
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()

        scanner = BarcodeScanning.getClient(options)
    }

    // Only codes carrying the app's prefix are reported, and only once until reset()
    fun decode(image: Image) {
        // Rotation is given as 0 degrees, so the frame is analysed as it comes, without rotation.
        val img = InputImage.fromMediaImage(image, 0)
        scanner.process(img)
            .addOnSuccessListener { barcodes ->
                if (barcodes != null) {
                    for (barcode in barcodes) {
                        // The flag is checked for each barcode, so a frame with several matching
                        // codes still reports only the first.
                        if (isScanning) {
                            if (barcode.rawValue?.startsWith("<ASUS_ROG_GAMING_CENTER>") == true) {
                                callback.onDecode(barcode.rawValue.toString())
                                isScanning = false
                            }
                        }
                    }
                }
            }
    }

    fun reset() {
        isScanning = true
    }
}
