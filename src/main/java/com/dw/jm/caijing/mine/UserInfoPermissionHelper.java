/*
 * Gates UserInfoSetActivity's openPicWall on write-storage permission. checkStoragePermissions
 * calls openPicWall when storage is already held. It shows the activity's rationale when one is
 * due, and otherwise requests it under code 19. onStoragePermissionResult turns the answer for
 * that code into openPicWall, onStorageDenied or onStorageNeverAskAgain, and ignores other codes.
 */
package com.dw.jm.caijing.mine;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserInfoPermissionHelper {
    private static final int REQUEST_STORAGE = 19;
    private static final String[] storagePermissions =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void checkStoragePermissions(UserInfoSetActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.openPicWall();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
            target.showRationaleForStorage(new StoragePermissionRequest(target));
        } else {
            // Requested on the activity through ActivityCompat, so the answer arrives at
            // UserInfoSetActivity.onRequestPermissionsResult; code 19 keeps it apart from the live
            // flow's 20.
            ActivityCompat.requestPermissions(target, storagePermissions, REQUEST_STORAGE);
        }
    }

    static void onStoragePermissionResult(UserInfoSetActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // As in the live flow, below target SDK 23 the real permission state decides. A
                // missing permission leads to onStorageDenied.
                if ((target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, storagePermissions))) {
                    target.onStorageDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openPicWall();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                    target.onStorageNeverAskAgain();
                } else {
                    target.onStorageDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class StoragePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep the activity alive; proceed and cancel
         * skip their work once it is gone.
         */
        private final WeakReference<UserInfoSetActivity> weakTarget;

        private StoragePermissionRequest(UserInfoSetActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UserInfoSetActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, storagePermissions, REQUEST_STORAGE);
        }

        @Override
        public void cancel() {
            UserInfoSetActivity target = weakTarget.get();
            if (target == null) return;
            target.onStorageDenied();
        }
    }
}
