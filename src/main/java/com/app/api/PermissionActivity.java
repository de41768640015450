/*
 * Activity base that handles runtime permission outcomes through PermissionsDispatcher
 * annotations. For each permission, a denial shows a fixed Chinese message through
 * sendStringMessage, and a never-ask-again answer opens an AppSettingsDialog pointing to the
 * settings page. requestCameraStorage is the only request entry point here; it hands off to
 * PermissionHelper. The system result returns through onRequestPermissionsResult to
 * PermissionHelper.dispatchPermissionResult, which calls the matching handler methods of this
 * class.
 */
package com.app.api;

import android.Manifest;
import android.support.annotation.NonNull;

import com.app.api.dialog.AppSettingsDialog;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public abstract class PermissionActivity extends BaseActivity {

	public
	interface PermissionCallback {
		/**
		 * Called when permissions are granted (either were granted originally or the user selected "Allow" in the dialog).
		 */
		void proceed();
	}

    /**
     * The handlers are package-private, so PermissionHelper, in the same package, can call them
     * directly.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要访问SD卡权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    void onLocationDenied() {
        sendStringMessage("定位权限被禁止，无法使用此功能！");
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    void onLocationNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要定位权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

	@OnPermissionDenied(Manifest.permission.CAMERA)
	void onCameraDenied() {
		sendStringMessage("相机权限被禁止，无法使用此功能！");
	}

	@OnNeverAskAgain(Manifest.permission.CAMERA)
	void onCameraNeverAskAgain() {
		new AppSettingsDialog(this, "当前功能需要相机权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
	}

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraStorageDenied() {
        sendStringMessage("相机或存储权限被禁止，无法使用此功能！");
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraStorageSettingsDialog() {
        new AppSettingsDialog(this, "当前功能需要相机和存储权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }


    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    void onContactsDenied() {
        sendStringMessage("读取通讯录权限被禁止，无法使用此功能！");
    }

    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    void onContactsNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要读取通讯录权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    @OnPermissionDenied(Manifest.permission.INSTALL_PACKAGES)
    void onInstallDenied() {
        sendStringMessage("安装权限被禁止，无法使用此功能！");
    }

    @OnNeverAskAgain(Manifest.permission.INSTALL_PACKAGES)
    void onInstallNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要安装权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    /**
     * Reached directly when both permissions are already held, or from the stored pending request
     * after a grant. A null callback does nothing.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void runCameraStorageTask(PermissionCallback callback) {
        if (callback != null) {
            callback.proceed();
        }
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void onRecordAudioDenied() {
        sendStringMessage("录音权限被禁止，无法使用此功能！");
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void onRecordAudioNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要录音权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    /**
     * The callback runs now if camera and storage are both held, otherwise after the user grants
     * them. If the user refuses, the helper calls no handler for this request, so nothing runs and
     * no message is shown.
     */
    public void requestCameraStorage(PermissionCallback callback) {
        PermissionHelper.requestCameraStoragePermissions(this, callback);
    }

    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void onCallPhoneDenied() {
        sendStringMessage("拨打电话权限被禁止，无法使用此功能！");
    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void onCallPhoneNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要拨打电话权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageDenied() {
        sendStringMessage("访问SD卡权限被禁止，无法使用此功能！");
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper routes by requestCode. Codes it does not know fall to its default case and
        // are ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.dispatchPermissionResult(this, requestCode, grantResults);
	}
}
