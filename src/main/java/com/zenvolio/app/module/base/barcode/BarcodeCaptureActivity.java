/*
 * Runs a continuous QR scanner and hands the first decoded text to ProtocolAnalysis, which answers
 * through the ScanImageUiCallBack methods here. Before binding views, a camera open probe decides
 * whether to ask for the permission. Decoding is gated by pauseDecode, which network changes
 * toggle through startScan and stopScan along with a looping laser animation. Once a result is
 * accepted, the gate closes for good and the network listener is removed. Every success or error
 * callback either opens another screen or shows a dialog, and each of them finishes this activity.
 */
package com.zenvolio.app.module.base.barcode;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvolio.app.R;
import com.zenvolio.app.activity.qc.ScanInterestInfoActivity;
import com.zenvolio.app.activity.qc.ScanRoleInfoActivity;
import com.zenvolio.app.module.base.integral.activity.ScanVipInfoActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderQrCodeCheckActivity;
import com.zenvolio.app.network.restful.api.request.account.InterestGetIdResponse;
import com.zenvolio.app.network.restful.api.request.account.UsersRoleScanIdResponse;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.network.NetworkStatusListener;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.view.dialog.MyCustomDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 二维码//条形码扫描
 */

public class BarcodeCaptureActivity extends AppBarActivity implements ProtocolAnalysis.ScanImageUiCallBack, BarcodeCallback {
    /**
     * QR_CODE读取格式的常量
     */
    public static final Collection<String> SCAN_FORMAT_QR_CODE = Collections.singleton("QR_CODE");

    /**
     * Receives the scanned text and reports back through this activity, which it gets as both
     * context and callback.
     */
    private ProtocolAnalysis protocolAnalysis;
    private CompoundBarcodeView compoundBarcodeView;
    private ImageView scannerLaserIv;
    /**
     * Starts true so frames decoded before the network is confirmed are dropped; only startScan
     * opens it.
     */
    private boolean pauseDecode = true;
    /**
     * Recreated by startLaserAnimation when absent or stopped; onResume restarts a stopped one
     * only while decoding is open.
     */
    private ObjectAnimator scannerAnimator;
    private View netWorkHint;
    private MyCustomDialog loadingDialog;

    // 监听网络变化的监听器
    private NetworkStatusListener networkStatusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        shouldStatusBarTransparent(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qccode_capture);
        setAppBarTransparent();
        adjustAppBarBehindStatusBar();
        protocolAnalysis = new ProtocolAnalysis(this, this);
        initView();
    }

    private void initView() {

        //需要判断摄像头权限是否已允许
        Camera camera = null;
        try {
            // Opening and releasing the camera serves as a permission probe; the camera is
            // released at once so the scanner view can open it later.
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
            // From Android M the permission is requested at runtime and permissionsResult re-runs
            // initView; older versions can only show a dialog that finishes the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                needPermissions = new String[] {Manifest.permission.CAMERA};
                checkPermissions(needPermissions);
            } else {
                final TextDialog dialog = new TextDialog().create(BarcodeCaptureActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setTitle("无法打开相机，可能是没有权限，请到系统权限管理或360手机卫士等安全类应用中开启“拍照/录像”权限。");
                dialog.addButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
            // Returning here leaves the scanner, laser and hint views unbound and the listener
            // unregistered, which is why onResume, onStop and onDestroy check for null.
            return;
        }

        compoundBarcodeView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        scannerLaserIv = (ImageView) findViewById(R.id.scannerLaser);
        netWorkHint = findViewById(R.id.network_hint);

        if (NetworkReceiver.isNetConnected()) {
            // Posted so startLaserAnimation runs after layout, when the laser and frame heights
            // are no longer zero.
            scannerLaserIv.post(new Runnable() {
                @Override
                public void run() {
                    startScan();
                }
            });
        } else {
            stopScan();
        }
        networkStatusListener = new NetworkStatusListener() {
            @Override
            public void onNetworkStatusChanged(boolean connected, int status) {
                if (connected) {
                    startScan();
                } else {
                    stopScan();
                }
            }
        };
        NetworkReceiver.register(networkStatusListener);

        // decodeContinuous keeps delivering results for every decoded frame, so barcodeResult
        // relies on pauseDecode to act only once.
        compoundBarcodeView.initializeFromIntent(getIntent());
        // 连续解码
        compoundBarcodeView.decodeContinuous(BarcodeCaptureActivity.this);

    }

    @Override
    protected void permissionsResult(boolean result) {
        // The views were bound after the normal onResume had already run, so onResume is called
        // again to resume the scanner view and start the laser.
        if (result) {
            initView();
            onResume();
        }
    }

    @Override
    protected void onResume() {
        if (compoundBarcodeView != null) {
            compoundBarcodeView.resume();
        }
        // onStop stripped the animator's listeners, so one is re-added to restore the restart loop
        // before starting it again.
        if (!pauseDecode) {
            if (scannerAnimator != null && !scannerAnimator.isRunning()) {
                scannerAnimator.addListener(new LaserAnimatorListener());
                scannerAnimator.start();
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (compoundBarcodeView != null) {
            compoundBarcodeView.pause();
        }
        if (scannerAnimator != null) {
            scannerAnimator.removeAllListeners();
            scannerAnimator.cancel();
        }
        super.onStop();
    }

    public void startScan() {
        // Visibility is set before the animation and decoding opens last, so results arrive only
        // after the laser is shown.
        netWorkHint.setVisibility(View.GONE);
        scannerLaserIv.setVisibility(View.VISIBLE);
        startLaserAnimation();
        pauseDecode = false;
    }

    private void stopScan() {
        netWorkHint.setVisibility(View.VISIBLE);
        pauseDecode = true;
        stopLaserAnimation();
        scannerLaserIv.setVisibility(View.GONE);
    }

    private void startLaserAnimation() {
        // The laser starts just above its resting spot and ends at the frame's height; with a 20
        // px laser and a 600 px frame it moves from -19 to 600.
        int translateHeight = scannerLaserIv.getHeight();
        View centerFrameImg = findViewById(R.id.centerFrame);
        int endToY = centerFrameImg.getHeight();
        // Guarding on a running animator keeps repeated network changes from stacking a second
        // animation on the same view.
        if (scannerAnimator == null || !scannerAnimator.isRunning()) {
            scannerAnimator = ObjectAnimator.ofFloat(scannerLaserIv, "translationY",
                    -translateHeight + 1, endToY);
            scannerAnimator.setDuration(2000);
            scannerAnimator.addListener(new LaserAnimatorListener());
            scannerAnimator.start();
        }
    }

    private void stopLaserAnimation() {
        if (scannerAnimator != null) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise start the animation again.
            scannerAnimator.removeAllListeners();
            scannerAnimator.cancel();
        }
    }

    @Override
    public void showLoadingDialog() {
        // Each call builds a new dialog and replaces the reference, so dismissLoadingDialog closes
        // only the latest one; the null check covers a dismiss before any show.
        loadingDialog = new MyCustomDialog(this);
        loadingDialog.setContentView(R.layout.dialog_progress);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Frames arriving while the network is down, or after a code was accepted, are dropped
        // here.
        if (pauseDecode) {
            return;
        }
        if (result.getText() != null) {
            // Set before handing off so further frames of the same code are not processed again;
            // the network no longer reopens the gate.
            pauseDecode = true;
            NetworkReceiver.unregister(networkStatusListener);
            if (scannerAnimator != null) {
                scannerAnimator.removeAllListeners();
                scannerAnimator.cancel();
            }
            protocolAnalysis.onScanSuccess(result.getText());
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    @Override
    public void onProcessRoleSuccess(UsersRoleScanIdResponse response) {
        Intent intent = new Intent(this, ScanRoleInfoActivity.class);
        // The scan info is passed as a JSON string under "extra_data" for ScanRoleInfoActivity to
        // read back.
        intent.putExtra("extra_data", new Gson().toJson(response.getRoleScanInfo()));
        startActivity(intent);
        finish();
    }


    @Override
    public void onActivityMarkSuccess() {
        BaseUtils.showToast(this, "签到成功");
        finish();
    }

    @Override
    public void onProcessVipCodeSuccess(long interestId, long roleId, long extTime) {
        Intent intent = new Intent(BarcodeCaptureActivity.this, ScanVipInfoActivity.class);
        // The extra keys, including the spelling "intrest_id", must match what ScanVipInfoActivity
        // reads.
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("extra_time", extTime);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCheckOrder(long orderId) {
        Intent intent = new Intent(BarcodeCaptureActivity.this, OutdoorOrderQrCodeCheckActivity.class);
        intent.putExtra("id", orderId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTripCheckIn(String message) {
        final TextDialog dialog = new TextDialog().create(BarcodeCaptureActivity.this);
        // A null or empty server message falls back to the default success heading.
        if (message != null && message.length() > 0){
            dialog.setHead(message);
        } else {
            dialog.setHead("签到成功");
        }
        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // Back press cancels the dialog, and that path also finishes the activity, so the user
        // cannot stay on a scanner whose decoding is closed.
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void onProcessInterestSuccess(InterestGetIdResponse response) {
        Intent intent = new Intent(BarcodeCaptureActivity.this, ScanInterestInfoActivity.class);
        intent.putExtra("extra_data", new Gson().toJson(response.getInterest()));
        startActivity(intent);
        finish();
    }

    @Override
    public void onError() {
        final TextDialog dialog = new TextDialog().create(BarcodeCaptureActivity.this);
        dialog.setHead("数据加载失败");
        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void toWebActivity(String url) {
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    private class LaserAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Ending triggers a restart after a 300 ms pause, which makes the laser sweep loop
            // until its listeners are removed.
            animation.setStartDelay(300);
            animation.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    @Override
    protected void onDestroy() {
        // Null when initView returned early after a failed camera probe.
        if (networkStatusListener != null) {
            NetworkReceiver.unregister(networkStatusListener);
        }
        super.onDestroy();
    }
}
