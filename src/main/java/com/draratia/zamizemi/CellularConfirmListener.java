/*
 * Receives the result code of the mobile-data confirmation and only logs whether it was accepted,
 * under the same log tag MainActivity uses. It keeps the StateListener it is constructed with in a
 * public final field.
 */
package com.draratia.zamizemi;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import assetpack.StateListener;

// 모바일 데이터 사용 확인 창의 결과
public final class CellularConfirmListener implements OnSuccessListener<Integer> {
    public final StateListener listener;

    public CellularConfirmListener( StateListener listener ) {
        this.listener = listener;
    }

    @Override
    public void onSuccess( Integer resultCode ) {
        // The Integer is unboxed to compare with RESULT_OK. Any other code, RESULT_CANCELED
        // included, takes the denied branch.
        if( resultCode == Activity.RESULT_OK ) {
            Log.d( "zamizemi.MainActivity", "Cellular data confirmation accepted" );
        }
        else {
            Log.d( "zamizemi.MainActivity", "Cellular data confirmation denied" );
        }
    }
}
