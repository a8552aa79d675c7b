/*
 * Stand-in for the phone's camera (a device: not rebuilt). show() hands the image analyzer that the app
 * set on its camera controller one frame, as CameraX would: a luminance (Y) plane built from the picture.
 */
package com.teltario.rog.standin.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.nio.ByteBuffer;

public final class CameraStandIn {
    public static volatile ImageAnalysis.Analyzer analyzer;

    private CameraStandIn() {
    }

    public static void show(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luminance[i] = (byte) ((((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000);
        }
        // The analyzer runs here on the calling thread, whereas CameraX calls it on the executor
        // given with it.
        analyzer.analyze(new Frame(width, height, luminance));
    }

    private static final class Frame implements ImageProxy, ImageInfo {
        private final int width;
        private final int height;
        private final byte[] luminance;
        private Rect crop;

        Frame(int width, int height, byte[] luminance) {
            this.width = width;
            this.height = height;
            this.luminance = luminance;
            crop = new Rect(0, 0, width, height);
        }

        @Override public void close() { }
        @Override public Rect getCropRect() { return crop; }
        @Override public void setCropRect(Rect rect) { crop = rect; }
        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getHeight() { return height; }
        @Override public int getWidth() { return width; }
        @Override public ImageInfo getImageInfo() { return this; }
        @Override public android.media.Image getImage() { return null; }

        /**
         * Only a Y plane is given, though the format says YUV_420_888, which in CameraX has three
         * planes.
         */
        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[]{new PlaneProxy() {
                @Override public int getRowStride() { return width; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(luminance); }
            }};
        }

        @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
        /**
         * Each call gives a new time, unlike CameraX, whose frame keeps one timestamp.
         */
        @Override public long getTimestamp() { return System.nanoTime(); }
        @Override public int getRotationDegrees() { return 0; }
        @Override public void populateExifData(ExifData.Builder exifBuilder) { }
    }
}
