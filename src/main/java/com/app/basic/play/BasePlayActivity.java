/*
 * Keeps the OTA update dialog from showing while a play activity is open: the dialog is turned off
 * on create and back on when the activity finishes.
 */
package com.app.basic.play;

import android.os.Bundle;

import com.lib.baseView.MedusaActivity;
import com.lib.ota.OtaUpdateManager;

public abstract class BasePlayActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OtaUpdateManager.getInstance().setShowDialog(false);
    }

    @Override
    protected void onActivityFinish() {
        super.onActivityFinish();
        OtaUpdateManager.getInstance().setShowDialog(true);
    }
}
