/*
 * Full-window dialog that shows the back camera, decodes barcodes of every format and reports the
 * raw value to a BarcodeReceiverListener. onCreate sizes the window, checks Google Play services
 * and camera permission, then registers a window-focus listener; gaining focus builds the detector
 * and camera source and starts the preview, losing focus stops it. Each reported detection
 * vibrates the device, passes the value on and, outside repeat mode, closes the dialog.
 * setListener is expected before the dialog is shown, because failures in onCreate and the camera
 * paths are reported through the listener. The context given to the constructor is cast to
 * Activity for sizing, error dialogs and UI-thread work.
 */
package io.tangerine.beaconreceiver.android.sdk.barcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.application.BarcodeReceiverListener;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

public class BarcodeScanView extends AlertDialog {

    /**
     * Request code handed to the Google Play services error dialog.
     */
    private static final int RC_HANDLE_GMS = 9001;

    private GraphicOverlay mGraphicOverlay;
    private BarcodeReceiverListener communicator;
    private CameraSourcePreview mPreview;
    private CameraSource mCameraSource;
    /**
     * Requested camera stream size, set to 1920x1080 in onCreate and passed to the camera source
     * builder.
     */
    private Size streamSize;
    /**
     * Set by setRepeatMode; when true the dialog stays open after a detection and keeps reporting
     * new values.
     */
    private boolean isRepeatScan = false;
    private boolean isDetectBarcode = false;
    /**
     * Last raw value seen by the detector callback, compared against each new frame's first
     * barcode.
     */
    private String prevBarcode = null;
    private ImageView ivAutoFocus;
    private Context mContext;

    public BarcodeScanView(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.barcode_scan_tgr);

        try {
            // size the dialog to the visible area of the activity window
            Window window = getWindow();
            // A zero dim amount and a transparent background remove the default dialog dimming and
            // frame, so only the layout's own views show.
            if (window != null) {
                window.setDimAmount(0);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(window.getAttributes());

                // Casting mContext requires an Activity; any exception here is caught below and
                // the window keeps its default attributes.
                Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                Window win = ((Activity) mContext).getWindow();
                Rect visibleFrame = new Rect();
                win.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

                lp.width = size.x;
                // visibleFrame.top is where that frame begins, so a 2280 px display with top 72
                // gives a 2208 px dialog.
                lp.height = size.y - visibleFrame.top;

                window.setAttributes(lp);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }


        mPreview = findViewById(R.id.preview);
        mGraphicOverlay = findViewById(R.id.faceOverlay);
        ivAutoFocus = findViewById(R.id.ivAutoFocus);
        findViewById(R.id.vw_laser_line);
        streamSize = new Size(1920, 1080);

        try {
            boolean checkCameraPermission = false;

            //check google play available or not
            // show() marks the dialog showing only after onCreate, so a dismiss from here is posted
            if (checkGooglePlayAvailability() == false) {
                getWindow().getDecorView().post(this::dismiss);
                return;
            }

            // The permission is only checked, not requested; without it the listener gets
            // CameraPermission and the dialog closes.
            checkCameraPermission = (ContextCompat.checkSelfPermission(mPreview.getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

            if (checkCameraPermission) {
                mPreview.setOnTouchListener(cameraPreviewTouchListener);

                if (mPreview != null) {
                    ViewTreeObserver vto = mPreview.getViewTreeObserver();
                    // The camera is not started here; it starts when the window gains focus,
                    // through onWindowFocusChangeListener.
                    vto.addOnWindowFocusChangeListener(onWindowFocusChangeListener);
                }
            } else {
                //permission error
                communicator.onBarcodeScanFailed(ErrorType.CameraPermission, "Camera permission not granted");
                getWindow().getDecorView().post(this::dismiss);
                return;
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            // Any other setup failure is reported as a Barcode error and the dialog closes; the
            // cancel button below is still wired because this catch does not return.
            communicator.onBarcodeScanFailed(ErrorType.Barcode, "Barcode scan failed");
            getWindow().getDecorView().post(this::dismiss);
        }

        //region set cancel button
        ImageButton imgBack = this.findViewById(R.id.dialogButtonOK);
        // Closing goes through the dismiss override, which also detaches the focus listener and
        // stops the preview.
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BarcodeScanView.this.dismiss();
            }
        });
        //endregion
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true only for SUCCESS. A user-resolvable error shows the Play services dialog and
     * reports a Barcode failure, other codes report the failure directly, and an exception is only
     * logged; in each of these cases the result is false.
     */
    private boolean checkGooglePlayAvailability() {
        try {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int resultCode = instance.isGooglePlayServicesAvailable(mPreview.getContext().getApplicationContext());

            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            } else if (instance.isUserResolvableError(resultCode)) {

                // resolvable error: show the Google Play services dialog
                if (instance.getErrorDialog((Activity) mContext, resultCode, RC_HANDLE_GMS) != null) {
                    Dialog errorDialog = instance.getErrorDialog((Activity) mContext, resultCode, RC_HANDLE_GMS);
                    errorDialog.show();
                    communicator.onBarcodeScanFailed(ErrorType.Barcode, "Barcode scan failed");
                }
            } else {
                communicator.onBarcodeScanFailed(ErrorType.Barcode, "Barcode scan failed");
            }

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return false;
    }

    /**
     * Creates and starts the camera.
     */
    private void createCameraSource() {
        // Runs on each focus gain, so every return to the dialog builds a new detector and camera
        // source.
        try {
            Context context = mPreview.getContext();

            BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context)
                    .setBarcodeFormats(Barcode.ALL_FORMATS).build();

            Detector.Processor<Barcode> barcodeProcessor = new Detector.Processor<Barcode>() {
                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    try {
                        final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                        // Only the first detected item of a frame is considered; an empty value is
                        // skipped but still logged below.
                        if (barcodes.size() != 0) {
                            Barcode thisCode = barcodes.valueAt(0);

                            //scan result url
                            String resultUrl = thisCode.rawValue;
                            if (!TextUtils.isEmpty(resultUrl)) {
                                // prevBarcode suppresses the same value arriving in consecutive
                                // frames. isDetectBarcode is set here and never cleared in this
                                // class, so without repeat mode at most one code is reported per
                                // instance; repeat mode reports each new code.
                                if (!resultUrl.equals(prevBarcode)) {
                                    prevBarcode = resultUrl;

                                    //if already detected code and not repeating, not need to scan more
                                    if (isDetectBarcode && !isRepeatScan) {
                                        return;
                                    }
                                    isDetectBarcode = true;

                                    vibrateDevice();
                                    // The value is reported before any dismiss, so the listener
                                    // receives it even when the dialog then closes.
                                    communicator.onBarcodeDetected(resultUrl);

                                    //if isRepeatScan is true, the dialog stays open for further scans
                                    if (!isRepeatScan) {
                                        dismiss();
                                    }
                                }
                            }
                            TGRLog.i("CODE_URL", resultUrl);
                        }
                    } catch (Exception ex) {
                        TGRLog.printStackTrace(ex);
                    }
                }

                @Override
                public void release() {

                }
            };

            barcodeDetector.setProcessor(barcodeProcessor);

            // isOperational is false while the detector's dependencies are not yet available on
            // the device, and scanning cannot start then.
            if (!barcodeDetector.isOperational()) {
                TGRLog.w("BARCODE", "Detector dependencies are not yet available.");

                IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                // Registering a null receiver returns the current sticky broadcast for the filter,
                // so a non-null result means the low-storage broadcast is in effect.
                boolean hasLowStorage = this.mContext.registerReceiver(null, lowStorageFilter) != null;

                if (hasLowStorage) {
                    String lowStorageError = this.mContext.getString(R.string.low_storage_error);
                    TGRLog.w("BARCODE", lowStorageError);
                    communicator.onBarcodeScanFailed(ErrorType.LowStorage, lowStorageError);
                    dismiss();
                    return;
                } else {
                    // Any other unavailable case reports a generic Barcode failure.
                    communicator.onBarcodeScanFailed(ErrorType.Barcode, "Barcode scan failed");
                    dismiss();
                    return;
                }
            }

            // Continuous-picture focus, automatic flash and the back camera, at the stream size
            // set in onCreate.
            CameraSource.Builder builder = new CameraSource.Builder(context, barcodeDetector)
                    .setFocusMode(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    .setFlashMode(CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH)
                    .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                    .setStreamSize(streamSize);

            mCameraSource = builder.build();
            // The preview starts only after the source is built; startCameraSource handles a
            // failed start.
            startCameraSource();

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            communicator.onBarcodeScanFailed(ErrorType.Barcode, "Barcode scan failed");
            dismiss();
        }
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() {
        // A missing camera source is treated as a scan failure: the listener is told and the
        // dialog closes.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
                // A source that failed to start is released and cleared before the failure is
                // reported.
                mCameraSource.release();
                mCameraSource = null;
                communicator.onBarcodeScanFailed(ErrorType.Barcode, "Barcode scan failed");
                dismiss();
            }
        } else {
            communicator.onBarcodeScanFailed(ErrorType.Barcode, "Barcode scan failed");
            dismiss();
        }
    }

    /**
     * Stops the camera source.
     */
    private void stopCameraSource() {
        try {
            // Errors while stopping are only logged, so they do not escape to dismiss or the focus
            // listener.
            mPreview.stop();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void vibrateDevice() {
        try {
            Vibrator vibrator = (Vibrator) mPreview.getContext().getSystemService(Context.VIBRATOR_SERVICE);

            // API 26 and later use VibrationEffect, older releases the millisecond overload; both
            // give 100 ms at default strength.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(100);
            }
        } catch (Exception ex) {
            TGRLog.printStackTrace(ex);
        }
    }

    @Override
    public void dismiss() {
        // The focus listener is removed after closing so that later focus changes cannot start the
        // camera again; the preview is then stopped.
        super.dismiss();
        TGRLog.e("CODE_URL", "DISMIS");
        try {
            if (onWindowFocusChangeListener != null && mPreview != null) {
                ViewTreeObserver vto = mPreview.getViewTreeObserver();
                vto.removeOnWindowFocusChangeListener(onWindowFocusChangeListener);
            }

            if (mPreview != null) {
                stopCameraSource();
            }
        } catch (Exception ex) {
            TGRLog.printStackTrace(ex);
        }
    }

    @Override
    public void hide() {
        super.hide();
        TGRLog.e("CODE_URL", "HIDE");
    }

    /**
     * Added in onCreate and removed in dismiss; the removal matches by this same instance.
     */
    public ViewTreeObserver.OnWindowFocusChangeListener onWindowFocusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            try {
                // Focus gained builds and starts a new camera source; focus lost stops the
                // preview.
                if (hasFocus) {
                    createCameraSource();
                } else {
                    if (mPreview != null) {
                        stopCameraSource();
                    }
                }
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    };

    private final View.OnTouchListener cameraPreviewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // The event is passed to the view's own handling and false is returned, so the
                // touch is not consumed here.
                v.onTouchEvent(event);

                // shows the focus indicator at the tap location
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // left and top that centre the indicator on the touch point
                    int left = (int) (event.getX() - BarcodeUtils.dpToPx(60) / 2);
                    // For example, if dpToPx(60) returned 180, a touch at y 500 would give top 500
                    // - 90 = 410, and x works the same way.
                    int top = (int) (event.getY() - BarcodeUtils.dpToPx(60) / 2);

                    // moves the indicator to the tapped area
                    ivAutoFocus.setTranslationX(left);
                    ivAutoFocus.setTranslationY(top);
                    ivAutoFocus.setVisibility(View.VISIBLE);
                    ivAutoFocus.bringToFront();

                    if (mCameraSource != null) {
                        CameraSource.AutoFocusCallback focusCallback = new CameraSource.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success) {
                                // The indicator is hidden through runOnUiThread so the view is
                                // changed on the UI thread whichever thread delivers the focus
                                // result.
                                try {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ivAutoFocus.setVisibility(View.GONE);
                                        }
                                    });
                                } catch (Exception ex) {
                                    TGRLog.printStackTrace(ex);
                                }
                            }
                        };

                        // Focus is requested at the touch point relative to the preview's current
                        // width and height; the indicator hides when focus completes, whether or
                        // not it succeeded.
                        mCameraSource.autoFocus(focusCallback, event, v.getWidth(), v.getHeight());
                    } else {
                        // Without a camera source there is nothing to focus, so the indicator is
                        // hidden at once.
                        ivAutoFocus.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Any failure also hides the indicator so it does not stay on screen.
                ivAutoFocus.setVisibility(View.GONE);
                TGRLog.printStackTrace(e);
            }

            return false;
        }
    };

    public void setListener(BarcodeReceiverListener listener) {
        this.communicator = listener;
    }

    /**
     * In repeat mode each new distinct value is reported and the dialog stays open; otherwise the
     * first value closes it.
     */
    public void setRepeatMode(boolean isRepeat) {
        this.isRepeatScan = isRepeat;
    }
}
