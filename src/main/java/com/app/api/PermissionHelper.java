package com.app.api;

import android.Manifest;
import android.content.Context;

import java.lang.ref.WeakReference;

import permissions.dispatcher.a_2;
import permissions.dispatcher.c_2;

/**
 * Each REQUEST_ constant selects one case in dispatchPermissionResult, so the codes must stay
 * distinct and match the code passed when requesting.
 */
final class PermissionHelper {
	private final static int REQUEST_AUDIO = 0;
	private static final String[] audioPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
	/**
	 * A pending request is held statically until its result arrives and is then cleared.
	 */
	private static a_2 audioRequest;
	private final static int REQUEST_CALLPHONE = 1;
	private static final String[] callPhonePermissions = new String[] {Manifest.permission.CALL_PHONE};
	private static a_2 callPhoneRequest;
	private final static int REQUEST_STORAGE = 2;
	private static final String[] storagePermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static a_2 storageRequest;
	private final static int REQUEST_LOCATION = 3;
	private static final String[] locationPermissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};
	private static a_2 locationRequest;
	private final static int REQUEST_CAMERA = 4;
	private static final String[] cameraPermissions = new String[] {Manifest.permission.CAMERA};
	private static a_2 cameraRequest;
	private final static int REQUEST_CAMERASTORAGE = 5;
	private static final String[] cameraStoragePermissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * The arrays for codes 5 to 8 hold the same permissions; only the request code tells the cases
	 * apart.
	 */
	private final static int REQUEST_CAMERASTORAGERETRY = 6;
	private static final String[] cameraStorageRetryPermissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final static int REQUEST_CAMERASTORAGERATIONALE = 7;
	private static final String[] cameraStorageRationalePermissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final static int REQUEST_CAMERASTORAGEDENIED = 8;
	private static final String[] cameraStorageDeniedPermissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static a_2 cameraStorageRequest;
	private static a_2 cameraStorageRetryRequest;
	private final static int REQUEST_CONTACTS = 9;
	private static final String[] contactsPermissions = new String[] {Manifest.permission.READ_CONTACTS};
	private static a_2 contactsRequest;
	private final static int REQUEST_INSTALL = 10;
	private static final String[] installPermissions = new String[] {Manifest.permission.INSTALL_PACKAGES};
	private static a_2 installRequest;

	// For targets below API 23 a permission that is not held counts as denied right away
	static void dispatchPermissionResult(PermissionActivity target, int requestCode, int[] grantResults) {
		// An unknown request code falls through to default and is ignored.
		switch (requestCode) {
			case REQUEST_AUDIO:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, audioPermissions)) {
				target.createReceiverFilter();
				break;
			}
			// If everything is granted the pending request runs. Otherwise the activity overload
			// of c_2.a (not cast to Context) chooses between the never-ask-again handler and the
			// denied handler.
			if (c_2.a(grantResults)) {
				if (audioRequest != null) {
					audioRequest.a();
				}
			}
			else if (!c_2.a(target, audioPermissions)) {
				target.loadTransitionAnims();
			}
			else {
				target.createReceiverFilter();
			}
			// The request is cleared whatever the outcome, so a stored request runs at most once.
			audioRequest = null;
			break;
			case REQUEST_CALLPHONE:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, callPhonePermissions)) {
				target.onCallPhoneDenied();
				break;
			}
			if (c_2.a(grantResults)) {
				if (callPhoneRequest != null) {
					callPhoneRequest.a();
				}
			}
			else if (!c_2.a(target, callPhonePermissions)) {
				target.onCallPhoneNeverAskAgain();
			}
			else {
				target.onCallPhoneDenied();
			}
			callPhoneRequest = null;
			break;
			case REQUEST_STORAGE:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, storagePermissions)) {
				target.onStorageDenied();
				break;
			}
			if (c_2.a(grantResults)) {
				if (storageRequest != null) {
					storageRequest.a();
				}
			}
			else if (!c_2.a(target, storagePermissions)) {
				target.onStorageNeverAskAgain();
			}
			else {
				target.onStorageDenied();
			}
			storageRequest = null;
			break;
			case REQUEST_LOCATION:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, locationPermissions)) {
				target.onLocationDenied();
				break;
			}
			if (c_2.a(grantResults)) {
				if (locationRequest != null) {
					locationRequest.a();
				}
			}
			else if (!c_2.a(target, locationPermissions)) {
				target.onLocationNeverAskAgain();
			}
			else {
				target.onLocationDenied();
			}
			locationRequest = null;
			break;
			case REQUEST_CAMERA:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, cameraPermissions)) {
				target.onCameraDenied();
				break;
			}
			if (c_2.a(grantResults)) {
				if (cameraRequest != null) {
					cameraRequest.a();
				}
			}
			else if (!c_2.a(target, cameraPermissions)) {
				target.onCameraNeverAskAgain();
			}
			else {
				target.onCameraDenied();
			}
			cameraRequest = null;
			break;
			case REQUEST_CAMERASTORAGE:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, cameraStoragePermissions)) {
				// For the combined camera and storage codes no denial handler runs; the callback
				// is simply never invoked.
				break;
			}
			if (c_2.a(grantResults) && cameraStorageRequest != null) {
				cameraStorageRequest.a();
			}
			// Cleared even when denied, so a later grant does not run a stale callback.
			cameraStorageRequest = null;
			break;
			case REQUEST_CAMERASTORAGERETRY:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, cameraStorageRetryPermissions)) {
				break;
			}
			if (c_2.a(grantResults) && cameraStorageRetryRequest != null) {
				cameraStorageRetryRequest.a();
			}
			cameraStorageRetryRequest = null;
			break;
			case REQUEST_CAMERASTORAGERATIONALE:
			// && binds tighter than ||, so this breaks when (c_2.a(target) < 23 and the
			// permissions are not held) or when any result is not granted.
			if (c_2.a(target) < 23 && !c_2.a((Context) target, cameraStorageRationalePermissions)
					|| !c_2.a(grantResults)) {
				break;
			}
			// No pending request is stored for codes 7 and 8; the handler is called directly.
			target.showCameraStorageDenied();
			break;
			case REQUEST_CAMERASTORAGEDENIED:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, cameraStorageDeniedPermissions)
					|| !c_2.a(grantResults)) {
				break;
			}
			target.showCameraStorageRationale();
			break;
			case REQUEST_CONTACTS:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, contactsPermissions)) {
				target.onContactsDenied();
				break;
			}
			if (c_2.a(grantResults)) {
				if (contactsRequest != null) {
					contactsRequest.a();
				}
			}
			else if (!c_2.a(target, contactsPermissions)) {
				target.onContactsNeverAskAgain();
			}
			else {
				target.onContactsDenied();
			}
			contactsRequest = null;
			break;
			case REQUEST_INSTALL:
			if (c_2.a(target) < 23 && !c_2.a((Context) target, installPermissions)) {
				target.onInstallDenied();
				break;
			}
			if (c_2.a(grantResults)) {
				if (installRequest != null) {
					installRequest.a();
				}
			}
			else if (!c_2.a(target, installPermissions)) {
				target.onInstallNeverAskAgain();
			}
			else {
				target.onInstallDenied();
			}
			installRequest = null;
			break;
			default:
			break;
		}
	}
	static void requestCameraStoragePermissions(PermissionActivity target, PermissionActivity.PermissionCallback callback) {
		// When the permissions are already held, the callback runs synchronously and no system
		// request is made.
		if (c_2.a((Context) target, cameraStoragePermissions)) {
			target.runCameraStorageTask(callback);
		}
		else {
			// Stored before the request is sent so the result can find it; this replaces any
			// earlier pending camera and storage request.
			cameraStorageRequest = new WeakPermissionRequest(target, callback);
			android.support.v4.app.a_2.a(target, cameraStoragePermissions, REQUEST_CAMERASTORAGE);
		}
	}
	/**
	 * Holds the activity weakly so that a pending request does not keep it alive.
	 */
	private static final class WeakPermissionRequest implements a_2 {
		private final WeakReference<PermissionActivity> weakTarget;
		private final PermissionActivity.PermissionCallback callback;
		private WeakPermissionRequest(PermissionActivity target, PermissionActivity.PermissionCallback callback) {
			this.weakTarget = new WeakReference<>(target);
			this.callback = callback;
		}
		@Override
		public void a() {
			PermissionActivity target = weakTarget.get();
			// If the activity has been collected, the callback is dropped silently.
			if (target == null) return;
			target.runCameraStorageTask(callback);
		}
	}
}
