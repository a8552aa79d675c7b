/*
 * Wraps an ML Kit scanner limited to QR codes and reports, through the callback, the raw value of
 * codes whose text starts with a fixed marker. Results arrive either from outside through onDecode
 * or from decode, which runs the scanner on an Image itself. After one report, isScanning blocks
 * further reports until reset is called.
 */
package com.teltario.rog.librogcore.camx.decoder

import android.media.Image
import com.teltario.rog.libroglogger.RLog
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class QRCodeReader(private val callback: QRCodeDecodeCallback) {

    interface QRCodeDecodeCallback {
        fun onDecode(result: String)
    }

    private val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder().apply {
            setBarcodeFormats(Barcode.FORMAT_QR_CODE)
        }.build()
    )

    private var isScanning = true

    fun getBarcodeScanner() : BarcodeScanner {
        return scanner
    }
    fun onDecode(barcodes: List<Barcode>) {
        for (barcode in barcodes) {
            // The flag is checked per barcode, so two matching codes in one list give only one
            // callback.
            if (isScanning && barcode.rawValue?.startsWith("<ASUS_ROG_GAMING_CENTER>") == true) {
                RLog.d( "onDecode = $barcodes")
                callback.onDecode(barcode.rawValue.toString())
                isScanning = false
            }
        }
    }
    fun decode(image: Image) {
        image.let {
            // Rotation is passed as 0, so the frame is scanned as delivered.
            val inputImage = InputImage.fromMediaImage(it, 0)
            val result = scanner.process(inputImage)
            // This listener runs after process completes, so the callback fires after decode has
            // returned.
            result.addOnSuccessListener { barcodes ->
                if (barcodes != null) {
                    for (barcode in barcodes) {
                        if (isScanning && barcode.rawValue?.startsWith("<ASUS_ROG_GAMING_CENTER>") == true) {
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
