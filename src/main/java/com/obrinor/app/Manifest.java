/*
 * Holds the custom permission name used for push messages.
 */
package com.obrinor.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.obrinor.app.permission.JPUSH_MESSAGE";
  }
}
