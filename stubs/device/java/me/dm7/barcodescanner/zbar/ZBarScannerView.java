// Device stand-in for me.dm7.barcodescanner.zbar.ZBarScannerView (test classpath only, ahead of the library's class):
// the real view loads ZBar's native decoder (libiconv, libzbarjni) in its class and constructor, which cannot load on the
// JVM, and runs the device's camera. Here the camera is a state (started, stopped, preview paused after a result), and a
// test holds a code in front of it with showCode(text): while the camera runs and a result handler is registered, the
// code reaches the handler as ZBar's decoder hands it on (a Result with the QR format and the text), and the preview
// stops until resumeCameraPreview(handler), as in the library.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private List<BarcodeFormat> mFormats = new ArrayList<>(BarcodeFormat.ALL_FORMATS);
    private ResultHandler mResultHandler;
    private boolean mCameraRunning;
    private boolean mPreviewing;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        mFormats = formats;
    }

    public Collection<BarcodeFormat> getFormats() {
        return mFormats;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void setAutoFocus(boolean state) {
    }

    public void startCamera() {
        mCameraRunning = true;
        mPreviewing = true;
    }

    public void stopCamera() {
        mCameraRunning = false;
        mPreviewing = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        mPreviewing = mCameraRunning;
    }

    /** the device: a QR code held in front of the camera; returns whether the scanner took it */
    public boolean showCode(String text) {
        if (!mCameraRunning || !mPreviewing || mResultHandler == null || !mFormats.contains(BarcodeFormat.QRCODE)) {
            return false;
        }
        Result result = new Result();
        result.setContents(text);
        result.setBarcodeFormat(BarcodeFormat.QRCODE);
        ResultHandler handler = mResultHandler;
        mResultHandler = null;
        mPreviewing = false;
        handler.handleResult(result);
        return true;
    }
}
