/*
 * Stand-in for androidx.camera:camera-mlkit-vision's MlKitAnalyzer, which the registry here does not
 * serve: an image analyzer that reads the QR code in each camera frame and hands the consumer a Result
 * keyed by detector. Reading the code from the frame's luminance plane is done by ZXing
 * (com.google.zxing:core), since ML Kit's native scanner can't run on the JVM. Only the members the app
 * calls. A new analyzer takes the place of the previous one on the camera stand-in (CameraStandIn).
 */
package androidx.camera.mlkit.vision;

import android.graphics.Point;
import android.graphics.Rect;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.core.util.Consumer;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.interfaces.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltario.rog.standin.camera.CameraStandIn;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MlKitAnalyzer implements ImageAnalysis.Analyzer {
    private final List<? extends Detector<?>> detectors;
    private final Executor executor;
    private final Consumer<Result> consumer;

    /**
     * targetCoordinateSystem is ignored in this stub; CameraX's MlKitAnalyzer uses it to map each
     * result's coordinates into that system.
     */
    public MlKitAnalyzer(List<? extends Detector<?>> detectors, int targetCoordinateSystem, Executor executor,
                         Consumer<Result> consumer) {
        this.detectors = detectors;
        this.executor = executor;
        this.consumer = consumer;
        CameraStandIn.analyzer = this;
    }

    @Override
    public void analyze(ImageProxy image) {
        ImageProxy.PlaneProxy plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] luminance = new byte[buffer.remaining()];
        buffer.get(luminance);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, plane.getRowStride(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        List<Barcode> barcodes = new ArrayList<>();
        try {
            com.google.zxing.Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            barcodes.add(new Barcode(new QRCode(read.getText(), read.getRawBytes())));
        } catch (ReaderException e) {
            // no QR code in this frame
        }
        long timestamp = image.getImageInfo().getTimestamp();
        image.close();
        Map<Detector<?>, Object> values = new HashMap<>();
        // Every detector gets the same list of QR codes here, whatever kind of detector it is,
        // whereas CameraX's analyzer runs each detector on the frame.
        for (Detector<?> detector : detectors) values.put(detector, barcodes);
        executor.execute(() -> consumer.accept(new Result(values, timestamp)));
    }

    public static final class Result {
        private final Map<Detector<?>, Object> values;
        private final long timestamp;

        Result(Map<Detector<?>, Object> values, long timestamp) {
            this.values = values;
            this.timestamp = timestamp;
        }

        @SuppressWarnings("unchecked")
        public <T> T getValue(Detector<T> detector) {
            return (T) values.get(detector);
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private static final class QRCode implements BarcodeSource {
        private final String text;
        private final byte[] bytes;

        QRCode(String text, byte[] bytes) {
            this.text = text;
            this.bytes = bytes;
        }

        @Override public int getFormat() { return Barcode.FORMAT_QR_CODE; }
        @Override public int getValueType() { return Barcode.TYPE_TEXT; }
        /**
         * Bounding box and corner points are null in this stub, while ML Kit's barcodes give the
         * code's position in the image.
         */
        @Override public Rect getBoundingBox() { return null; }
        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
        @Override public String getDisplayValue() { return text; }
        @Override public String getRawValue() { return text; }
        @Override public byte[] getRawBytes() { return bytes; }
        @Override public Point[] getCornerPoints() { return null; }
    }
}
