/*
 * Shows a live camera preview on its own surface. When the surface is created, it opens the
 * default camera if none is held, attaches it to the surface and starts the preview. When the
 * surface is destroyed, it stops and releases the camera.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    /**
     * Log tag used when the preview fails to start.
     */
    private final String tag = "CameraPreview";

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview (holder);
    }

    /**
     * Any exception is logged; a preview that fails to start leaves the surface blank.
     */
    private void startPreview (SurfaceHolder sufraceHolder) {
        try {
            // An already open camera is reused rather than opened a second time.
            if (camera == null) {
                camera = Camera.open();
            }
            camera.setPreviewDisplay(sufraceHolder);
            camera.startPreview();
        } catch (Exception e){
            Log.e(tag, "Unable to start camera preview", e);
            return;
        }
    }

    /**
     * Size and format changes are ignored; the preview keeps running as started.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulling the reference makes the next surfaceCreated() open the camera again.
            camera = null;
        }
    }
}
