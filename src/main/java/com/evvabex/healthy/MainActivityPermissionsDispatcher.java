/*
 * Bridges MainActivity and the Android runtime-permission API for two request codes, both covering
 * the same five permissions. Each WithPermissionCheck method calls the target directly if every
 * permission is held, and otherwise issues a system request. The answer comes back through
 * MainActivity.onRequestPermissionsResult into onRequestPermissionsResult here. For code 1, the
 * request is parked in a static pending field until the result arrives, then granted if allowed
 * and always cleared.
 */
package com.evvabex.healthy;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  /**
   * The request code tells onRequestPermissionsResult which of the two flows a result belongs to.
   */
  private static final int REQUEST_SHOWNEEDPERMISSIONS = 0;

  private static final String[] PERMISSION_SHOWNEEDPERMISSIONS = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE"};

  /**
   * Static-only holder, never instantiated.
   */
  private MainActivityPermissionsDispatcher() {
  }

  static void showNeedPermissionsWithPermissionCheck(MainActivity target) {
    // hasSelfPermissions must find every listed permission granted before the target method runs
    // without asking.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWNEEDPERMISSIONS)) {
      target.showNeedPermissions();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWNEEDPERMISSIONS, REQUEST_SHOWNEEDPERMISSIONS);
    }
  }

  private static final int REQUEST_SHOWRATIONALEFORRECORD = 1;

  private static final String[] PERMISSION_SHOWRATIONALEFORRECORD = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE"};

  /**
   * Holds at most one deferred call. A second request before the result arrives replaces the
   * first.
   */
  private static GrantableRequest PENDING_SHOWRATIONALEFORRECORD;

  static void showRationaleForRecordWithPermissionCheck(MainActivity target, PermissionRequest request) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORRECORD)) {
      target.showRationaleForRecord(request);
    } else {
      // Stored before the request is made, so the later result can find it.
      PENDING_SHOWRATIONALEFORRECORD = new MainActivityShowRationaleForRecordPermissionRequest(target, request);
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORRECORD, REQUEST_SHOWRATIONALEFORRECORD);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWNEEDPERMISSIONS:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showNeedPermissions();
      }
      break;
      case REQUEST_SHOWRATIONALEFORRECORD:
      if (PermissionUtils.verifyPermissions(grantResults) && PENDING_SHOWRATIONALEFORRECORD != null) {
        PENDING_SHOWRATIONALEFORRECORD.grant();
      }
  // Cleared after every code-1 result, granted or not, so a stale request cannot fire later.
  PENDING_SHOWRATIONALEFORRECORD = null;
      break;
      default:
      break;
    }
  }

  /**
   * Holds the activity weakly, so a pending request does not keep a destroyed activity alive. If
   * the activity has been collected, proceed and grant do nothing.
   */
  private static final class MainActivityShowRationaleForRecordPermissionRequest implements GrantableRequest {
    private final WeakReference<MainActivity> weakTarget;

    private final PermissionRequest request;

    private MainActivityShowRationaleForRecordPermissionRequest(MainActivity target, PermissionRequest request) {
      this.weakTarget = new WeakReference<MainActivity>(target);
      this.request = request;
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      // Re-issues the request with code 1, so the answer again passes through
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORRECORD, REQUEST_SHOWRATIONALEFORRECORD);
    }

    /**
     * Declining does nothing. The pending field keeps this object until the next code-1 result
     * clears it.
     */
    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.showRationaleForRecord(request);
    }
  }
}
