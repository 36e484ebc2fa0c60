/*
 * Hosts a single SurfaceView child that always fills this group, and hands its holder to a
 * CameraSource. The surface callbacks and start() both lead into startIfReady. It needs the
 * surfaceAvailable flag and a non-null cameraSource at the same time, so whichever of the two
 * events comes second actually starts the camera. stop() releases the source and drops it, and a
 * failed start from the callback does the same.
 */
package io.tangerine.beaconreceiver.android.sdk.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview on a SurfaceView that fills this view; the camera starts once both
 * start was called and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Set before startIfReady so that a source already handed to start() is started
                // now that the surface exists.
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // If the start fails here, the source is released and cleared, so a later
                    // surfaceCreated will not retry until start() is called again.
                    stop();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag is cleared and the source is kept, so when a new surface is
                // created, surfaceCreated starts the same source again.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        // Releases any previous source before the new one replaces it.
        stop();
        this.cameraSource = cameraSource;
        // Does nothing yet if the surface does not exist; surfaceCreated finishes the start later.
        startIfReady();
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.release();
            // Clearing the field makes a repeated stop() do nothing and keeps startIfReady away
            // from a released source.
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child's coordinates are relative to this group. For example, a group laid out at
        // 0,100,720,1380 gives the surface 0,0,720,1280.
        surfaceView.layout(0, 0, right - left, bottom - top);
    }
}
