// Stand-in for the barcode scanner view library: while started it takes pictures with the camera and decodes
// them with zxing core; the first code found goes to the ResultHandler.
package barcode.scanner.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private static final long RETRY_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;
    private Camera camera;

    public ScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            takePicture();
        } catch (Exception e) {
            e.printStackTrace();
            stopCamera();
        }
    }

    public void stopCamera() {
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                final Result result = decode(data);
                if (result != null && resultHandler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultHandler.handleResult(result);
                        }
                    });
                } else if (camera != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (camera != null) {
                                camera.startPreview();
                                takePicture();
                            }
                        }
                    }, RETRY_DELAY_MS);
                }
            }
        });
    }

    private static Result decode(byte[] jpeg) {
        if (jpeg == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (Exception e) {
            return null;
        }
    }
}
