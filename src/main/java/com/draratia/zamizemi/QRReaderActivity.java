/*
 * Screen that reads QR codes with the camera. onCreate inflates the layout, builds a
 * BarcodeDetector that hands its results to a QrCodeProcessor, and wraps it in a CameraSource. The
 * surface view and camera source are kept in public fields. CameraSurfaceCallback and
 * QrCodeProcessor both receive this activity.
 */
package com.draratia.zamizemi;

import android.os.Bundle;
import android.view.SurfaceView;

import base.BaseActivity;

import app.ui.CameraSurfaceCallback;
import app.ui.QrCodeProcessor;

import vision.BarcodeDetector;
import vision.CameraSource;

// 카메라로 QR 코드를 읽는 화면
public class QRReaderActivity extends BaseActivity {

    public CameraSource cameraSource = null;
    public SurfaceView surfaceView = null;
    public boolean isDetected = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_qr_reader );

        surfaceView = ( SurfaceView ) findViewById( R.id.surface_view );

        // 바코드 인식기와 카메라 소스
        BarcodeDetector barcodeDetector = new BarcodeDetector( new QrCodeProcessor( this ) );
        cameraSource = new CameraSource( barcodeDetector );

        // Nothing here starts the camera. That work is left to this SurfaceHolder callback, which
        // is told when the surface is created, changed and destroyed.
        surfaceView.getHolder( ).addCallback( new CameraSurfaceCallback( this ) );
    }
}
