/*
 * Scans codes from the camera preview. surfaceCreated and onResume open the camera with this
 * activity as the preview callback, and onPause and surfaceDestroyed release it. Each frame is
 * decoded on a new background thread unless a decode is already running or a result has been
 * taken. The decoded text is posted to the main thread for handleResult, and the two volatile
 * flags are the only coordination between the camera callback and the decode threads.
 */
package com.fm1031.app.activity.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.web.ScanResultWeb;
import com.fm1031.app.util.Log;
import com.fm1031.app.widget.ToastFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫: 相机预览逐帧用 zxing 解码二维码/条码; 网址打开扫描结果页, 其它内容直接显示
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends MyActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String TAG = "MipcaActivityCapture";

    private SurfaceView previewSv;
    private Camera camera;
    /**
     * One reader is shared by every decode thread. The decoding flag keeps to one decode at a
     * time, and the hints set in initData limit it to QR, EAN-13 and Code 128.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Decode threads cannot touch views, so results reach the UI thread through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 正在解码一帧或已得到结果时不再解码 */
    private volatile boolean decoding = false;
    /**
     * Set once a code is read, so later frames are ignored. Dismissing the result dialog clears it
     * to resume scanning.
     */
    private volatile boolean finished = false;
    private Thread decodeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mipca_capture_v);
    }

    @Override
    public void initUi() {
        super.initUi();
        previewSv = (SurfaceView) findViewById(R.id.mc_preview_sv);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("扫一扫");
        navRightBtn.setVisibility(View.GONE);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.CODE_128);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // Byte-mode content is decoded as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        previewSv.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onPause the camera is reopened only if the surface is still valid. On first launch
        // the surface is not ready yet, so surfaceCreated opens the camera instead.
        if (camera == null && previewSv != null && previewSv.getHolder().getSurface() != null
                && previewSv.getHolder().getSurface().isValid()) {
            openCamera(previewSv.getHolder());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. It returns null when the device has none.
            camera = Camera.open();
            if (camera == null) {
                ToastFactory.toast(this, "无法打开相机", "error");
                return;
            }
            // Rotates only the on-screen preview for portrait. The bytes passed to onPreviewFrame
            // stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed: " + e);
            // Releases a half-opened camera so a later attempt can open it again.
            closeCamera();
            ToastFactory.toast(this, "无法打开相机", "error");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                // The callback is removed first, so no frame arrives for a camera that is being
                // released.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames that arrive during a decode are dropped, not queued, so at a 30 fps preview most
        // frames are skipped.
        if (decoding || finished || data == null || cam == null) {
            return;
        }
        Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        // Set on the callback thread before the worker starts, so the very next frame already sees
        // it.
        decoding = true;
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Cleared before the result is handled, so a later frame can start a decode. After
                // a hit, finished stops that from happening.
                decoding = false;
                if (text != null && !finished) {
                    finished = true;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(text);
                        }
                    });
                }
            }
        });
        decodeThread.start();
    }

    /**
     * 解码一帧 NV21 预览数据, 没有码时返回 null
     */
    String decode(byte[] data, int width, int height) {
        try {
            // The crop covers the whole frame. NV21's first width*height bytes are the luminance
            // plane, so a 640x480 preview reads the first 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // reset runs on both success and failure, so state from decodeWithState does not carry
            // over to the next frame.
            reader.reset();
        }
    }

    /**
     * 网址用网页打开, 其它内容直接显示
     */
    void handleResult(String text) {
        Log.d(TAG, "scan result: " + text);
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent it = new Intent(this, ScanResultWeb.class);
            it.putExtra("cur_url", text);
            it.putExtra("cur_title", "扫描结果");
            startActivity(it);
            BaseApp.exitActivity(TAG);
        } else {
            // 对话框关闭后继续扫描
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(text)
                    .setPositiveButton(R.string.dialog_ok, null).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Reopens decoding for new frames. The preview keeps running behind the
                    // dialog.
                    finished = false;
                }
            });
            dialog.show();
        }
    }
}
