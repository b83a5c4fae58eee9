/*
 * Exposes the custom permission string MIPUSH_RECEIVE as a constant.
 */
package com.evvabex.healthy;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.evvabex.healthy.permission.MIPUSH_RECEIVE";
  }
}
