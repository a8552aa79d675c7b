/*
 * Scans camera frames for QR codes with ML Kit and reports the first one with the expected prefix
 * as connection info. decode runs the scanner on a media image, while onDecode takes barcodes that
 * were already detected, and both apply the same filter. Each matching raw value is parsed through
 * QRCodeInfo, and the converted ConnectionInfo is handed to the callback. The isScanning flag then
 * blocks further deliveries until reset is called.
 */
package com.teltario.rog.librogaccore.camera

import android.media.Image
import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.connection.QRCodeInfo
import com.teltario.rog.libroglogger.RLog
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class QRCodeReader(private val callback: QRCodeDecodeCallback) {
    val barcodeScanner: BarcodeScanner
    /**
     * This is cleared after the first accepted code, and while it is false every later barcode is
     * skipped.
     */
    private var isScanning: Boolean = true

    init {
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        barcodeScanner = BarcodeScanning.getClient(options)
    }

    fun onDecode(results: List<Barcode>) {
        for (qrCode in results) {
            // If a list holds two matching codes, only the first is delivered, because the flag
            // flips after the callback.
            if (!isScanning) continue
            if (qrCode.rawValue?.startsWith("<ASUS_ROG_GAMING_CENTER>") == true) {
                RLog.s("onQRCodeDecode result "+qrCode.rawValue)
                val connectionInfo = QRCodeInfo()
                connectionInfo.parseQRCodeResult(qrCode.rawValue.toString())
                RLog.s("onQRCodeDecode connectionInfo: ${connectionInfo.toConnectionInfo().toJsonString()}")
                this@QRCodeReader.callback.onDecode(connectionInfo.toConnectionInfo())
                isScanning = false
            }
        }
    }

    fun decode(image: Image) {
        // A rotation of 0 is passed, so frames are scanned as given, with no rotation correction.
        val inputImage =
            InputImage.fromMediaImage(image, 0)
        barcodeScanner.process(inputImage)
            .addOnSuccessListener { barcodes ->
                if (barcodes.isNullOrEmpty()) return@addOnSuccessListener
                for (qrCode in barcodes) {
                    if (!isScanning) continue
                    if (qrCode.rawValue?.startsWith("<ASUS_ROG_GAMING_CENTER>") == true) {
                        RLog.s("onQRCodeDecode result "+qrCode.rawValue)
                        val connectionInfo = QRCodeInfo()
                        connectionInfo.parseQRCodeResult(qrCode.rawValue.toString())
                        RLog.s("onQRCodeDecode connectionInfo: ${connectionInfo.toConnectionInfo().toJsonString()}")
                        this@QRCodeReader.callback.onDecode(connectionInfo.toConnectionInfo())
                        isScanning = false
                    }
                }
            }
    }

    fun reset() {
        isScanning = true
    }

    interface QRCodeDecodeCallback {
        fun onDecode(connectionInfo: ConnectionInfo)
    }
}
