/*
 * Runs the runtime CALL_PHONE permission flow for AboutActivity. requestCallPhone checks the
 * current grant and then does one of three things: it dials, shows a rationale, or asks the system
 * under REQUEST_CALL_PHONE. onCallPhonePermissionResult reads the system's answer and calls back
 * into the activity's package-private handlers. CallPhoneRequest lets the rationale UI resume or
 * abandon the request later without keeping the activity alive.
 */
package com.dw.jm.caijing.mine;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AboutActivityPermissions {
    private static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};
    /**
     * Request code shared by the system request and the result check; results with any other code
     * fall to the default branch and are ignored.
     */
    private static final int REQUEST_CALL_PHONE = 18;

    static void requestCallPhone(AboutActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CALL_PHONE_PERMISSIONS)) {
            target.callPhone();
        } else {
            // True only after an earlier denial without never-ask-again, so a first request goes
            // straight to the system dialog.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CALL_PHONE_PERMISSIONS)) {
                target.showRationaleForCallPhone(new CallPhoneRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, CALL_PHONE_PERMISSIONS, REQUEST_CALL_PHONE);
            }
        }
    }

    static void onCallPhonePermissionResult(AboutActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PHONE:
                // For apps targeting below Android 6 the grant array is not relied on; the live
                // permission state decides, and a missing grant counts as a plain denial.
                if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, CALL_PHONE_PERMISSIONS)) {
                    target.onCallPhoneDenied();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.callPhone();
                } else {
                    // After a denial, no rationale due means the user chose never ask again, so
                    // the settings dialog is shown instead of the toast.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CALL_PHONE_PERMISSIONS)) {
                        target.onCallPhoneNeverAskAgain();
                    } else {
                        target.onCallPhoneDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private final static class CallPhoneRequest implements PermissionRequest {
        /**
         * A weak reference keeps a pending request from holding a finished activity in memory;
         * proceed and cancel both do nothing once it has been collected.
         */
        private final WeakReference<AboutActivity> weakTarget;

        private CallPhoneRequest(AboutActivity target) {
            this.weakTarget = new WeakReference<AboutActivity>(target);
        }

        @Override
        public void proceed() {
            AboutActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, CALL_PHONE_PERMISSIONS, REQUEST_CALL_PHONE);
        }

        @Override
        public void cancel() {
            AboutActivity target = weakTarget.get();
            if (target == null) return;
            target.onCallPhoneDenied();
        }
    }
}
