/*
 * PictureSelector permission hook whose two checks both go through
 * hasUsablePictureSelectorPermissions. That function takes an SDK level and a grant predicate, so
 * the rule runs without a device. requestPermission answers at once when the fragment is detached
 * or access is already usable. Otherwise it asks through PermissionChecker and checks again after
 * a denial.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import android.Manifest.permission
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.permissions.PermissionResultCallback

/**
 * Takes over PictureSelector's permission checks so that partial album access (API 34+) counts as usable,
 * instead of the SDK asking again for full access.
 */
object PictureSelectorPermissionInterceptor : OnPermissionsInterceptListener {

  override fun requestPermission(
    fragment: Fragment,
    permissionArray: Array<String>,
    call: OnRequestPermissionListener
  ) {
    val activity = fragment.activity
    // A detached fragment has no activity to check against, so the request is reported as failed
    // without asking; when access is already usable it is reported as granted.
    if (activity == null || hasUsablePermissions(activity, permissionArray)) {
      call.onCall(permissionArray, activity != null)
      return
    }
    // The callback captures activity, which is known to be non-null here, for the re-check after a
    // denial.
    PermissionChecker.getInstance().requestPermissions(fragment, permissionArray, object : PermissionResultCallback {
      override fun onGranted() {
        call.onCall(permissionArray, true)
      }

      // A denial of the full permissions still leaves partial access usable.
      override fun onDenied() {
        call.onCall(permissionArray, hasUsablePermissions(activity, permissionArray))
      }
    })
  }

  override fun hasPermissions(fragment: Fragment, permissionArray: Array<String>): Boolean {
    // Without an activity nothing can be checked, so the answer is not granted.
    val activity = fragment.activity ?: return false
    return hasUsablePermissions(activity, permissionArray)
  }

  fun hasUsablePermissions(activity: Activity, permissions: Array<String>): Boolean {
    // Passes the real API level and ContextCompat's grant check into the rule below.
    return hasUsablePictureSelectorPermissions(Build.VERSION.SDK_INT, permissions) { permission ->
      ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }
  }
}

/**
 * Usable when every required permission except the partial-access one is granted. From API 34 a granted
 * READ_MEDIA_VISUAL_USER_SELECTED also stands in for missing READ_MEDIA_IMAGES / READ_MEDIA_VIDEO, never for
 * others such as CAMERA.
 */
internal fun hasUsablePictureSelectorPermissions(
  sdkInt: Int,
  requiredPermissions: Array<String>,
  isGranted: (String) -> Boolean
): Boolean {
  // The partial-access permission is left out of the required set; it matters only as a substitute
  // in the check below.
  val missingPermissions = requiredPermissions.filter {
    it != permission.READ_MEDIA_VISUAL_USER_SELECTED && !isGranted(it)
  }
  if (missingPermissions.isEmpty()) return true
  // Example: on API 34 with IMAGES, VIDEO and CAMERA required, user-selected access granted and
  // only IMAGES missing, the result is true. If CAMERA is also missing, all fails and the result
  // is false. On API 33 any missing permission gives false.
  return sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
    isGranted(permission.READ_MEDIA_VISUAL_USER_SELECTED) &&
    missingPermissions.all { it == permission.READ_MEDIA_IMAGES || it == permission.READ_MEDIA_VIDEO }
}
