/*
 * Process-wide singleton holding one listener; the capture activity forwards each permission
 * result here, and the handler turns it into pass, forbid or settings.
 */
package com.tencent.ocr.sdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Hands the camera permission result to the listener the capture screen installed before asking.
 */
public class PermissionsHandler {
    /**
     * The holder class defers creating the instance until INSTANCE is first used.
     */
    public static class Holder {
        public static final PermissionsHandler INSTANCE = new PermissionsHandler();
    }

    public interface PermissionResultListener {
        void forbidPermissions();

        void goSettingPermissions();

        void passPermissions();
    }

    public PermissionResultListener resultListener;

    /**
     * All granted passes. A denial the system may ask about again forbids; a denial it won't ask
     * about again (the user must go to the settings) reports the settings path.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Read once into a local, so a listener swapped during the call is not mixed in.
        PermissionResultListener listener = resultListener;
        if (requestCode != 100 || listener == null) {
            return;
        }
        boolean rationale = false;
        // Starts true only if there are results; an empty array, as from an interrupted request,
        // falls through to the settings path.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // E.g. two denials, one with rationale true, give forbid.
                rationale |= activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (granted) {
            listener.passPermissions();
        } else if (rationale) {
            listener.forbidPermissions();
        } else {
            listener.goSettingPermissions();
        }
    }
}
