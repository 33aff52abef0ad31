/*
 * Launch gate: asks LicenseServer whether this copy is licensed and opens MainActivity only then.
 */
package com.sydezo.kaizinrumble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydezo.drm.LicenseServer;

public class DRMLicensing extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game opens only for a licensed copy.
        if (LicenseServer.isLicensed(this)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing in either case keeps the gate off the back stack.
        finish();
    }
}
