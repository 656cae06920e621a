/*
 * Holds permission name strings as constants in a nested permission class, for code that needs
 * them by name.
 */
package com.example.fpf_flutter;

public final class Manifest {

  public static final class permission {

    public static final String JPUSH_MESSAGE = "com.yingzi.daduhegraziery.permission.JPUSH_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.yingzi.daduhegraziery.permission.MIPUSH_RECEIVE";
  }
}
