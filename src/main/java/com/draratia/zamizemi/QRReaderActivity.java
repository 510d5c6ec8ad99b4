package com.draratia.zamizemi;

import android.os.Bundle;
import android.view.SurfaceView;

import base.BaseActivity;

import app.ui.CameraSurfaceCallback;
import app.ui.QrCodeProcessor;

// 카메라로 QR 코드를 읽는 화면
public class QRReaderActivity extends BaseActivity {

    public a5.a_2 cameraSource = null;
    public SurfaceView surfaceView = null;
    public boolean isDetected = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_qr_reader );

        surfaceView = ( SurfaceView ) findViewById( R.id.surface_view );

        // 바코드 인식기와 카메라 소스
        a5.b_2 barcodeDetector = new a5.b_2( new QrCodeProcessor( this ) );
        cameraSource = new a5.a_2( barcodeDetector );

        surfaceView.getHolder( ).addCallback( new CameraSurfaceCallback( this ) );
    }
}
