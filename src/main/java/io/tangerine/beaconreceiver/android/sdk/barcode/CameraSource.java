/*
 * Opens one hardware camera through the legacy Camera API and feeds its preview frames to a Vision
 * detector. Builder collects the settings, and build hands them to the private constructor. start
 * opens the camera and begins the preview on the given surface; autoFocus can then focus on a
 * touched spot; release stops everything and releases the detector. The camera field is the shared
 * state: it is null before start and after release, and each method checks it first.
 */
package io.tangerine.beaconreceiver.android.sdk.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraMetadata;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Runs the camera and passes each preview frame (NV21) to the detector. Focus and flash modes
 * take the Camera2 numbers (focus 1 auto, 2 macro, 3 continuous video, 4 continuous picture;
 * flash 2 auto, 3 always, else off), facing 0 is the back camera.
 */
public class CameraSource {

    /**
     * Reports the outcome of one autoFocus request; it reports false when no camera is open.
     */
    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    private final Detector<?> detector;
    private final int focusMode;
    private final int flashMode;
    private final int facing;
    private final Size streamSize;
    private Camera camera;

    /**
     * Copies the builder's values, so later builder changes do not affect this source.
     */
    private CameraSource(Builder builder) {
        this.detector = builder.detector;
        this.focusMode = builder.focusMode;
        this.flashMode = builder.flashMode;
        this.facing = builder.facing;
        this.streamSize = builder.streamSize;
    }

    void start(SurfaceHolder holder) throws IOException {
        // A second start while the camera is open is ignored.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera whose facing equals the setting is taken; facing 0 matches the back
        // camera.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
                break;
            }
        }
        if (camera == null) {
            // Thrown when no camera matches, before any parameters are touched.
            throw new IOException("No camera facing " + facing);
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(streamSize.getWidth(), streamSize.getHeight());
        parameters.setPreviewFormat(ImageFormat.NV21);
        // Unlisted numbers, including the default 0, fall back to auto focus.
        String focus = focusMode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                : focusMode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                : focusMode == CameraMetadata.CONTROL_AF_MODE_MACRO ? Camera.Parameters.FOCUS_MODE_MACRO : Camera.Parameters.FOCUS_MODE_AUTO;
        // A mode the device lacks is skipped, leaving the camera's own default.
        if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(focus)) {
            parameters.setFocusMode(focus);
        }
        // Any number other than 2 or 3 turns the flash off.
        String flash = flashMode == CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH ? Camera.Parameters.FLASH_MODE_AUTO
                : flashMode == CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flash)) {
            parameters.setFlashMode(flash);
        }
        camera.setParameters(parameters);
        // Read back after setParameters, so frames are described with the size the parameters
        // hold.
        final int width = parameters.getPreviewSize().width;
        final int height = parameters.getPreviewSize().height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Each NV21 frame is wrapped, not copied, and handed to the detector.
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21).build());
            }
        });
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /**
     * Focuses on a 120x120 area around the touch point of a view of the given size.
     */
    public void autoFocus(final AutoFocusCallback callback, MotionEvent event, int width, int height) {
        if (camera == null) {
            callback.onAutoFocus(false);
            return;
        }
        // Maps the touch into the camera's -1000 to 1000 area space. Example: x 750 in a 1000-wide
        // view gives 500, so the area spans 440 to 560.
        int x = (int) (event.getX() / width * 2000 - 1000);
        int y = (int) (event.getY() / height * 2000 - 1000);
        // Edges are clamped to that range, so a touch near a side gives a smaller area.
        Rect area = new Rect(Math.max(-1000, x - 60), Math.max(-1000, y - 60), Math.min(1000, x + 60), Math.min(1000, y + 60));
        Camera.Parameters parameters = camera.getParameters();
        // Devices with no focus areas still get a plain autoFocus.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                callback.onAutoFocus(success);
            }
        });
    }

    public void release() {
        if (camera != null) {
            // The callback is cleared first, so no frame reaches the detector during shutdown.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // The detector is released even if start never opened a camera.
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;
        /**
         * Unset focus, flash and facing stay 0, which means auto focus, no flash and the back
         * camera.
         */
        private int focusMode;
        private int flashMode;
        private int facing;
        /**
         * Preview size requested when setStreamSize is not called.
         */
        private Size streamSize = new Size(1024, 768);

        /**
         * The context is not kept.
         */
        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFocusMode(int focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setStreamSize(Size streamSize) {
            this.streamSize = streamSize;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
