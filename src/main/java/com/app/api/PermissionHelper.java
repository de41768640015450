/*
 * Routes permission results back to a PermissionActivity by request code. A static pending
 * GrantableRequest runs the deferred action once the grant arrives. Each code from 0 to 10 maps to
 * a fixed permission array, and the target-SDK and rationale checks inspect that fixed array, not
 * the permissions from the result. requestCameraStoragePermissions either runs the task at once or
 * stores a WeakPermissionRequest and asks the system with code 5. dispatchPermissionResult later
 * grants or drops that request. All state is static, so a second request for the same code before
 * its result arrives overwrites the first pending request.
 */
package com.app.api;

import android.Manifest;
import android.os.Build;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {
	/**
	 * Each request code pairs with a permission array. The codes must stay distinct because
	 * dispatchPermissionResult switches on them.
	 */
	private final static int REQUEST_AUDIO = 0;
	private static final String[] audioPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
	private static GrantableRequest audioRequest;
	private final static int REQUEST_CALLPHONE = 1;
	private static final String[] callPhonePermissions = new String[] {Manifest.permission.CALL_PHONE};
	private static GrantableRequest callPhoneRequest;
	private final static int REQUEST_STORAGE = 2;
	private static final String[] storagePermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static GrantableRequest storageRequest;
	private final static int REQUEST_LOCATION = 3;
	private static final String[] locationPermissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};
	private static GrantableRequest locationRequest;
	private final static int REQUEST_CAMERA = 4;
	private static final String[] cameraPermissions = new String[] {Manifest.permission.CAMERA};
	private static GrantableRequest cameraRequest;
	private final static int REQUEST_CAMERASTORAGE = 5;
	private static final String[] cameraStoragePermissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Codes 6, 7 and 8 ask for the same two permissions as code 5; only their handling in
	 * dispatchPermissionResult differs.
	 */
	private final static int REQUEST_CAMERASTORAGERETRY = 6;
	private static final String[] cameraStorageRetryPermissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final static int REQUEST_CAMERASTORAGEDENIED = 7;
	private static final String[] cameraStorageDeniedPermissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final static int REQUEST_CAMERASTORAGESETTINGS = 8;
	private static final String[] cameraStorageSettingsPermissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Pending requests for codes 5 and 6. Being static, they outlive the activity that made them
	 * until a result for their code clears them.
	 */
	private static GrantableRequest cameraStorageRequest;
	private static GrantableRequest cameraStorageRetryRequest;
	private final static int REQUEST_CONTACTS = 9;
	private static final String[] contactsPermissions = new String[] {Manifest.permission.READ_CONTACTS};
	private static GrantableRequest contactsRequest;
	private final static int REQUEST_INSTALL = 10;
	private static final String[] installPermissions = new String[] {Manifest.permission.INSTALL_PACKAGES};
	private static GrantableRequest installRequest;

	// For targets below API 23 a permission that is not held counts as denied right away
	static void dispatchPermissionResult(PermissionActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_AUDIO:
			// Example: with targetSdkVersion 22 and RECORD_AUDIO not held, onRecordAudioDenied
			// runs and grantResults is never read. audioRequest is also left as it was, because
			// this break comes before the reset below.
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, audioPermissions)) {
				target.onRecordAudioDenied();
				break;
			}
			// If everything is granted the pending request runs. Otherwise
			// PermissionUtils.shouldShowRequestPermissionRationale chooses between the never-ask-again handler and the
			// denied handler.
			if (PermissionUtils.verifyPermissions(grantResults)) {
				if (audioRequest != null) {
					audioRequest.grant();
				}
			}
			else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, audioPermissions)) {
				target.onRecordAudioNeverAskAgain();
			}
			else {
				target.onRecordAudioDenied();
			}
			// Cleared whatever the outcome, so one result consumes the pending request. A later
			// result with the same code finds null and grants nothing.
			audioRequest = null;
			break;
			case REQUEST_CALLPHONE:
			// The call-phone, storage, location, camera, contacts and install cases repeat the
			// audio case, each with its own array, handlers and pending field.
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, callPhonePermissions)) {
				target.onCallPhoneDenied();
				break;
			}
			if (PermissionUtils.verifyPermissions(grantResults)) {
				if (callPhoneRequest != null) {
					callPhoneRequest.grant();
				}
			}
			else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, callPhonePermissions)) {
				target.onCallPhoneNeverAskAgain();
			}
			else {
				target.onCallPhoneDenied();
			}
			callPhoneRequest = null;
			break;
			case REQUEST_STORAGE:
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
				target.onStorageDenied();
				break;
			}
			if (PermissionUtils.verifyPermissions(grantResults)) {
				if (storageRequest != null) {
					storageRequest.grant();
				}
			}
			else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
				target.onStorageNeverAskAgain();
			}
			else {
				target.onStorageDenied();
			}
			storageRequest = null;
			break;
			case REQUEST_LOCATION:
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, locationPermissions)) {
				target.onLocationDenied();
				break;
			}
			if (PermissionUtils.verifyPermissions(grantResults)) {
				if (locationRequest != null) {
					locationRequest.grant();
				}
			}
			else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, locationPermissions)) {
				target.onLocationNeverAskAgain();
			}
			else {
				target.onLocationDenied();
			}
			locationRequest = null;
			break;
			case REQUEST_CAMERA:
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
				target.onCameraDenied();
				break;
			}
			if (PermissionUtils.verifyPermissions(grantResults)) {
				if (cameraRequest != null) {
					cameraRequest.grant();
				}
			}
			else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
				target.onCameraNeverAskAgain();
			}
			else {
				target.onCameraDenied();
			}
			cameraRequest = null;
			break;
			case REQUEST_CAMERASTORAGE:
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, cameraStoragePermissions)) {
				// This early break keeps cameraStorageRequest, unlike the normal path below, which
				// always clears it.
				break;
			}
			// Unlike the single-permission cases, a refusal here calls no handler on the target,
			// and the pending request is simply dropped.
			if (PermissionUtils.verifyPermissions(grantResults) && cameraStorageRequest != null) {
				cameraStorageRequest.grant();
			}
			cameraStorageRequest = null;
			break;
			case REQUEST_CAMERASTORAGERETRY:
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, cameraStorageRetryPermissions)) {
				break;
			}
			if (PermissionUtils.verifyPermissions(grantResults) && cameraStorageRetryRequest != null) {
				cameraStorageRetryRequest.grant();
			}
			cameraStorageRetryRequest = null;
			break;
			case REQUEST_CAMERASTORAGEDENIED:
			// && binds tighter than ||, so this breaks when (targetSdkVersion < 23 and the
			// permissions are not held) or when any result is not granted.
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, cameraStorageDeniedPermissions)
					|| !PermissionUtils.verifyPermissions(grantResults)) {
				break;
			}
			// Example: grantResults {GRANTED, DENIED} breaks above, while {GRANTED, GRANTED} on a
			// target of 23 or later reaches this call.
			target.showCameraStorageDenied();
			break;
			case REQUEST_CAMERASTORAGESETTINGS:
			// Same test as the previous case, but when it passes the settings dialog is shown
			// instead of a denied message.
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, cameraStorageSettingsPermissions)
					|| !PermissionUtils.verifyPermissions(grantResults)) {
				break;
			}
			target.showCameraStorageSettingsDialog();
			break;
			case REQUEST_CONTACTS:
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, contactsPermissions)) {
				target.onContactsDenied();
				break;
			}
			if (PermissionUtils.verifyPermissions(grantResults)) {
				if (contactsRequest != null) {
					contactsRequest.grant();
				}
			}
			else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, contactsPermissions)) {
				target.onContactsNeverAskAgain();
			}
			else {
				target.onContactsDenied();
			}
			contactsRequest = null;
			break;
			case REQUEST_INSTALL:
			if (target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, installPermissions)) {
				target.onInstallDenied();
				break;
			}
			if (PermissionUtils.verifyPermissions(grantResults)) {
				if (installRequest != null) {
					installRequest.grant();
				}
			}
			else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, installPermissions)) {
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
	/**
	 * If both permissions are already held, the task runs synchronously within this call and
	 * nothing is stored. Otherwise the outcome arrives later through onRequestPermissionsResult
	 * with code 5.
	 */
	static void requestCameraStoragePermissions(PermissionActivity target, PermissionActivity.PermissionCallback callback) {
		if (PermissionUtils.hasSelfPermissions(target, cameraStoragePermissions)) {
			target.runCameraStorageTask(callback);
		}
		else {
			// Stored before the system request is made, so it is in place when the result is
			// dispatched. It replaces any earlier pending camera-storage request.
			cameraStorageRequest = new WeakPermissionRequest(target, callback);
			android.support.v4.app.ActivityCompat.requestPermissions(target, cameraStoragePermissions, REQUEST_CAMERASTORAGE);
		}
	}
	/**
	 * Pending action that holds the activity only through a WeakReference, so the static field
	 * alone does not keep a finished activity alive. If the activity has been collected, grant()
	 * does nothing.
	 */
	private static final class WeakPermissionRequest implements GrantableRequest {
		private final WeakReference<PermissionActivity> weakTarget;
		private final PermissionActivity.PermissionCallback callback;
		private WeakPermissionRequest(PermissionActivity target, PermissionActivity.PermissionCallback callback) {
			this.weakTarget = new WeakReference<>(target);
			this.callback = callback;
		}
		@Override
		public void grant() {
			PermissionActivity target = weakTarget.get();
			if (target == null) return;
			target.runCameraStorageTask(callback);
		}
		// Only grant() is called on a pending request.
		@Override
		public void proceed() {
		}
		@Override
		public void cancel() {
		}
	}
}
