package com.evvabex.healthy.ui.user.headericon;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Routes the camera request through a runtime check for CAMERA.
 */
final class ModifyHeadPopMenuPermissionsDispatcher {
  /**
   * Request code used to match the system callback to this request.
   */
  private static final int REQUEST_SHOWCAMERA = 0;

  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA"};

  private ModifyHeadPopMenuPermissionsDispatcher() {
  }

  /**
   * Opens the camera at once if the permission is already held. Otherwise it asks for it, and
   * the answer arrives in onRequestPermissionsResult.
   */
  static void showCameraWithPermissionCheck(ModifyHeadPopMenu target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }
  }

  static void onRequestPermissionsResult(ModifyHeadPopMenu target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCAMERA:
        // The camera opens only when every requested permission was granted; a refusal is told.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showCamera();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA[0])) {
          target.showDeniedForCamera();
        } else {
          target.showNeverAskForCamera();
        }
        break;
      default:
        break;
    }
  }
}
