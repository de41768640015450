/*
 * Drives MineFragment's live-broadcast permission flow for storage, camera and audio.
 * checkLivePermissions calls startLive when all three are held. It calls the fragment's rationale
 * when Android says one is due, and otherwise requests them under code 20. onLivePermissionResult
 * then maps the answer for that code onto startLive, onLiveDenied or onLiveNeverAskAgain.
 */
package com.dw.jm.caijing.mine;

import android.Manifest;
import android.os.Build;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LivePermissionHelper {
    private static final int REQUEST_LIVE = 20;
    private static final String[] livePermissions =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    static void checkLivePermissions(MineFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), livePermissions)) {
            target.startLive();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), livePermissions)) {
            target.showRationaleForLive(new LivePermissionRequest(target));
        } else {
            // Asking through the fragment rather than its activity brings the answer to
            // MineFragment.onRequestPermissionsResult.
            target.requestPermissions(livePermissions, REQUEST_LIVE);
        }
    }

    static void onLivePermissionResult(MineFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LIVE:
                // For apps targeting below SDK 23 the held state is checked directly, and any
                // missing permission ends in a denial before grantResults is read.
                if ((target.getActivity().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), livePermissions))) {
                    target.onLiveDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLive();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), livePermissions)) {
                    target.onLiveNeverAskAgain();
                } else {
                    target.onLiveDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class LivePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep the fragment alive; proceed and cancel
         * do nothing once it has been collected.
         */
        private final WeakReference<MineFragment> weakTarget;

        private LivePermissionRequest(MineFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MineFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(livePermissions, REQUEST_LIVE);
        }

        @Override
        public void cancel() {
            MineFragment target = weakTarget.get();
            if (target == null) return;
            target.onLiveDenied();
        }
    }
}
