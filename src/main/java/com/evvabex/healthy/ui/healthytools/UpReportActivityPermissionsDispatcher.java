/*
 * Runtime-permission helper for UpReportActivity that checks CAMERA and RECORD_AUDIO together
 * under request code 3. It calls the picker at once if both are already held; otherwise it
 * requests them and opens the picker from the result callback.
 */
package com.evvabex.healthy.ui.healthytools;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class UpReportActivityPermissionsDispatcher {
  private static final int REQUEST_TURNTOFORUMIMAGEFOLDERS = 3;

  private static final String[] PERMISSION_TURNTOFORUMIMAGEFOLDERS = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private UpReportActivityPermissionsDispatcher() {
  }

  static void turnToForumImageFoldersWithPermissionCheck(UpReportActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TURNTOFORUMIMAGEFOLDERS)) {
      target.turnToForumImageFolders();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_TURNTOFORUMIMAGEFOLDERS, REQUEST_TURNTOFORUMIMAGEFOLDERS);
    }
  }

  static void onRequestPermissionsResult(UpReportActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_TURNTOFORUMIMAGEFOLDERS:
        // Opens the picker only if every requested permission was granted; any denial does nothing
        // here.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.turnToForumImageFolders();
        }
        break;
      default:
        break;
    }
  }
}
