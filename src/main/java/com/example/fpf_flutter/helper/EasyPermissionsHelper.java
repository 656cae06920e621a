/*
 * Static wrappers around the EasyPermissions library that pass every argument through unchanged,
 * so callers check permissions, request them and route results through one helper class.
 */
package com.example.fpf_flutter.helper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;

public class EasyPermissionsHelper {

  /**
   * Call this from the host's onRequestPermissionsResult; EasyPermissions hands the outcome for
   * requestCode to whichever receivers implement its callbacks.
   */
  public static void takeOverPermissionsResult(
      int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults, @NonNull Object... receivers) {
    EasyPermissions.onRequestPermissionsResult(
        requestCode, permissions, grantResults, receivers);
  }

  public static boolean hasPermissions(
      Context context, @NonNull String... perms) {
    return EasyPermissions.hasPermissions(context, perms);
  }

  /**
   * The Activity and Fragment overloads differ only in the host that asks; rationale is the text
   * EasyPermissions may show before the system prompt.
   */
  public static void requestPermissions(
      @NonNull Activity activity, @NonNull String rationale,
      int requestCode, @NonNull String... perms) {
    EasyPermissions.requestPermissions(
        activity, rationale, requestCode, perms);
  }

  public static void requestPermissions(
      @NonNull Fragment fragment, @NonNull String rationale,
      int requestCode, @NonNull String... perms) {
    EasyPermissions.requestPermissions(fragment, rationale, requestCode, perms);
  }
}
