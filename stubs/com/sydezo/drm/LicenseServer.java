/* Stand-in for the licence server, which can't be had here: it always refuses. */
package com.sydezo.drm;

import android.content.Context;

public class LicenseServer {
    public static boolean isLicensed(Context context) {
        return false;
    }
}
