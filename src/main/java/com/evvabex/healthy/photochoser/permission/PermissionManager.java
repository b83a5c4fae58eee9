package com.evvabex.healthy.photochoser.permission;

/**
 * The state of the permissions the photo chooser needs.
 */
public class PermissionManager {
    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }
}
